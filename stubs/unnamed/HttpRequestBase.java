// Stand-in for the renamed AndroidAsync request (com.koushikdutta.async.http.AsyncHttpRequest).
package unnamed;

import android.net.Uri;

import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.body.AsyncHttpRequestBody;

/** Method, url, timeout and body, built into an AsyncHttpRequest when FileDownloader runs it. */
public class HttpRequestBase {
    public final String url;
    public final String method;
    /** Milliseconds without progress before the request fails. */
    public int timeout = AsyncHttpRequest.DEFAULT_TIMEOUT;
    public AsyncHttpRequestBody body;

    public HttpRequestBase(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void setBody(AsyncHttpRequestBody body) {
        this.body = body;
    }

    public HttpRequestBase setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    AsyncHttpRequest build() {
        AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(url), method);
        request.setTimeout(timeout);
        if (body != null) {
            request.setBody(body);
        }
        return request;
    }
}
