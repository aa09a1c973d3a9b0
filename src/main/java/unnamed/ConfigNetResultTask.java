/*
 * Carries a device-info reply together with the callback whose activity should receive it, and
 * applies the reply on run.
 */
package unnamed;

import com.minotra.padshow.activity.ConfigNetActivity;

import org.json.JSONObject;

/**
 * Hands the home/getdevice reply to ConfigNetActivity.applyDeviceInfo on the UI thread.
 */
public class ConfigNetResultTask implements Runnable {
    public final ConfigNetCallback callback;
    public final JSONObject result;

    public ConfigNetResultTask(ConfigNetCallback callback, JSONObject result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // A null reply is skipped, so applyDeviceInfo always gets a parsed object.
        if (result != null) {
            ConfigNetActivity.callApplyDeviceInfo(callback.activity, result);
        }
    }
}
