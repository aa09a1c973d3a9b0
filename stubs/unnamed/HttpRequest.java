// Stand-in for the renamed AndroidAsync GET request (com.koushikdutta.async.http.AsyncHttpGet).
package unnamed;

public class HttpRequest extends HttpRequestBase {
    public HttpRequest(String url) {
        super(url, "GET");
    }

    protected HttpRequest(String url, String method) {
        super(url, method);
    }
}
