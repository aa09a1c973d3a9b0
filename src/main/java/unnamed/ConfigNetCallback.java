package unnamed;

import com.minotra.padshow.activity.ConfigNetActivity;

import org.json.JSONObject;

public class ConfigNetCallback extends FileDownloader.JsonCallback {
    public final ConfigNetActivity activity;

    public ConfigNetCallback(ConfigNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Exception e, HttpResponse2 source, JSONObject result) {
        // The result is handled on the UI thread; only this callback and the result are passed on.
        activity.runOnUiThread(new ConfigNetResultTask(this, result));
    }
}
