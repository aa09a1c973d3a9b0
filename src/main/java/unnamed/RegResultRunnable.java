/*
 * Runnable that holds the activity and the reply until it runs on the UI thread, then passes the
 * reply on unchanged, null included.
 */
package unnamed;

import com.minotra.padshow.activity.RegActivity;

import org.json.JSONObject;

/**
 * Hands RegActivity's home/active reply (null on a network failure) to handleActiveResponse on the
 * UI thread.
 */
public class RegResultRunnable implements Runnable {
    public final RegActivity activity;
    public final JSONObject body;

    public RegResultRunnable(RegActivity activity, JSONObject body) {
        this.activity = activity;
        this.body = body;
    }

    @Override
    public void run() {
        activity.handleActiveResponse(body);
    }
}
