// Stand-in for the renamed AndroidAsync server callback (com.koushikdutta.async.http.server.HttpServerRequestCallback).
package unnamed;

public interface HttpHandler {
    void onRequest(HttpServer.HttpRequest request, HttpResponseBase response);
}
