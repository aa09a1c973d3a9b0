/*
 * Wraps a RegActivity and a parsed JSON reply so the reply can be posted as a Runnable and handed
 * to handleVersionResponse when it runs.
 */
package unnamed;

import com.minotra.padshow.activity.RegActivity;

import org.json.JSONObject;

/**
 * Hands RegActivity's home/xls_last_version reply to handleVersionResponse on the UI thread.
 */
public class VersionResponseRunnable implements Runnable {
    public final RegActivity activity;
    public final JSONObject body;

    public VersionResponseRunnable(RegActivity activity, JSONObject body) {
        this.activity = activity;
        this.body = body;
    }

    @Override
    public void run() {
        activity.handleVersionResponse(body);
    }
}
