// Stand-in for the renamed AndroidAsync POST request under the name the beans and activities use (= HttpPost).
package unnamed;

public class HttpRequest2 extends HttpPost {
    public HttpRequest2(String url) {
        super(url);
    }
}
