/*
 * Receives the JSON reply of an AsyncHttpClient request and passes it, together with this
 * callback, to a ConfigNetResultTask that runs on the activity's UI thread.
 */
package unnamed;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.padshow.activity.ConfigNetActivity;

import org.json.JSONObject;

public class ConfigNetCallback extends AsyncHttpClient.JSONObjectCallback {
    public final ConfigNetActivity activity;

    public ConfigNetCallback(ConfigNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
        // The exception and response are not looked at, and runOnUiThread lets the task touch
        // views from a callback that may arrive on another thread.
        activity.runOnUiThread(new ConfigNetResultTask(this, result));
    }
}
