// Stand-in for the renamed AndroidAsync HTTP server (com.koushikdutta.async.http.server.AsyncHttpServer).
package unnamed;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.http.server.AsyncHttpRequestBodyProvider;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Routes requests to HttpHandlers, giving them the body as MultipartParser or FormBody; handlers run on
 * AndroidAsync's server thread.
 */
public class HttpServer {
    /** The request a handler gets (apart from the client's unnamed.HttpRequest). */
    public interface HttpRequest {
        void close();
    }

    /** The response a handler writes (apart from the client's unnamed.HttpResponse2). */
    public static class HttpResponse2 implements HttpResponseBase {
        public final AsyncHttpServerResponse response;
        public final Headers headers;

        public HttpResponse2(AsyncHttpServerResponse response) {
            this.response = response;
            this.headers = response.getHeaders();
        }

        @Override
        public void send(String text) {
            response.send(text);
        }

        @Override
        public void sendFile(File file) {
            response.sendFile(file);
        }

        @Override
        public void end() {
            response.end();
        }
    }

    /** Hands each request of a route to its HttpHandler. */
    public static class SocketHandler implements HttpServerRequestCallback {
        public static class HttpServerRequest extends HttpRequestImpl {
            public HttpServerRequest(AsyncHttpServerRequest request) {
                super(request);
            }

            public FieldMap getQuery() {
                return new FieldMap(request.getQuery());
            }
        }

        public final HttpHandler handler;

        public SocketHandler(HttpHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
            handler.onRequest(new HttpServerRequest(request), new HttpResponse2(response));
        }
    }

    /** Gives each request its body as MultipartParser (uploads) or FormBody (url-encoded forms). */
    public static class BodyProvider implements AsyncHttpRequestBodyProvider {
        @Override
        public AsyncHttpRequestBody getBody(Headers headers) {
            String type = headers.get("Content-Type");
            if (type != null && type.startsWith(MultipartFormDataBody.PRIMARY_TYPE)) {
                return new MultipartParser(type);
            }
            if (type != null && type.startsWith(UrlEncodedFormBody.CONTENT_TYPE)) {
                return new FormBody();
            }
            return null;
        }
    }

    public final AsyncHttpServer server = new AsyncHttpServer();
    final BodyProvider bodyProvider = new BodyProvider();

    /** Routes GET requests whose path matches regex to handler. */
    public void get(String regex, HttpHandler handler) {
        server.addAction("GET", regex, new SocketHandler(handler), bodyProvider);
    }

    /** Routes POST requests whose path matches regex to handler. */
    public void post(String regex, HttpHandler handler) {
        server.addAction("POST", regex, new SocketHandler(handler), bodyProvider);
    }

    /** Starts listening on port, on the device's address host only. */
    public void listen(String host, int port) {
        try {
            AsyncServer.getDefault().listen(InetAddress.getByName(host), port, server.getListenCallback());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        server.stop();
    }
}
