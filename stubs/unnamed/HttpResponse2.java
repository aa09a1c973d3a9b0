// Stand-in for the renamed AndroidAsync client response under the name the callbacks use (= HttpResponse).
package unnamed;

import com.koushikdutta.async.http.AsyncHttpResponse;

public class HttpResponse2 extends HttpResponse {
    public HttpResponse2(AsyncHttpResponse response) {
        super(response);
    }
}
