// Stand-in for the renamed AndroidAsync client response (com.koushikdutta.async.http.AsyncHttpResponse).
package unnamed;

import com.koushikdutta.async.http.AsyncHttpResponse;

public class HttpResponse {
    public final AsyncHttpResponse response;

    public HttpResponse(AsyncHttpResponse response) {
        this.response = response;
    }
}
