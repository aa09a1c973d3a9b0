// Stand-in for the renamed AndroidAsync server request (com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl):
// its public body is the request's body (MultipartParser for uploads, FormBody for url-encoded forms).
package unnamed;

import com.koushikdutta.async.http.body.AsyncHttpRequestBody;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

public class HttpRequestImpl implements HttpServer.HttpRequest {
    public final AsyncHttpServerRequest request;
    public final AsyncHttpRequestBody body;

    public HttpRequestImpl(AsyncHttpServerRequest request) {
        this.request = request;
        this.body = request.getBody();
    }

    @Override
    public void close() {
        request.close();
    }
}
