// Stand-in for the renamed AndroidAsync server request (AsyncHttpServerRequestImpl) with its public body.
package unnamed;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

public class HttpRequestImpl implements HttpServer.HttpRequest {
    public final AsyncHttpServerRequest request;
    public final AsyncHttpRequestBody body;
    final AsyncServer server;

    public HttpRequestImpl(AsyncHttpServerRequest request) {
        this.request = request;
        this.body = request.getBody();
        this.server = request.getSocket().getServer();
    }

    /** Closes the connection once what the response has queued (send runs later on the server thread) is out. */
    @Override
    public void close() {
        server.post(new Runnable() {
            @Override
            public void run() {
                request.close();
            }
        });
    }
}
