// Stand-in for the renamed AndroidAsync POST request (com.koushikdutta.async.http.AsyncHttpPost).
package unnamed;

public class HttpPost extends HttpRequest {
    public HttpPost(String url) {
        super(url, "POST");
    }
}
