/*
 * StringCallback whose onCompleted may run on the HTTP client's thread. It turns an error or a
 * null body into "" and posts deliver to the UI thread.
 */
package unnamed;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.padshow.activity.FlashActivity;

/**
 * Result of FlashActivity's network probe, run once the permissions are granted. A non-empty reply
 * means the network is reachable; the text goes to onAccountChecked on the UI thread.
 */
public class RightsCallback extends AsyncHttpClient.StringCallback {
    public final FlashActivity activity;

    public RightsCallback(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
        // An exception and a null body both become "", the same as an empty reply.
        final String text = (e != null || result == null) ? "" : result;
        // Posted because the callback's thread is not guaranteed to be the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deliver(text);
            }
        });
    }

    /** Hands the probe's text to the screen, on the UI thread. */
    public void deliver(String text) {
        activity.onAccountChecked(text);
    }
}
