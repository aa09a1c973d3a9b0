// Stand-in for the FinalHttp-style (afinal) request handler used by HttpClientImp: runs one
// request through org.apache.httpcomponents:httpclient 4.5.14 off the main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/** One running request; setting cancelToken.cancelled drops its result. */
public class AjaxHandler<T> implements Runnable {

    /** Cancellation flag, checked before the result is delivered. */
    public static class CancelToken {
        public volatile boolean cancelled = false;
    }

    public final CancelToken cancelToken = new CancelToken();
    public final HttpClient client;
    public final HttpContext context;
    public final HttpUriRequest request;
    public final AjaxCallback<T> callback;
    public final String charset;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AjaxHandler(HttpClient client, HttpContext context, HttpUriRequest request,
                       AjaxCallback<T> callback, String charset) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.charset = charset;
    }

    @Override
    public void run() {
        try {
            HttpResponse response = client.execute(request, context);
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            String body = entity == null ? null : EntityUtils.toString(entity, charset);
            if (status.getStatusCode() >= 300) {
                deliverFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
                        status.getReasonPhrase());
            } else {
                deliverSuccess(body);
            }
        } catch (Exception e) {
            deliverFailure(e, e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelToken.cancelled && callback != null) {
                    // The body is always a String whatever T is, while afinal's handler can also
                    // deliver a downloaded File.
                    callback.onSuccess((T) body);
                }
            }
        });
    }

    private void deliverFailure(final Throwable t, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelToken.cancelled && callback != null) {
                    callback.onFailure(t, msg);
                }
            }
        });
    }
}
