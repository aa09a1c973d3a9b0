/*
 * Pairs the activity with its activation reply so both can be posted as one runnable, and run
 * forwards them unchanged to the static result handler.
 */
package unnamed;

import com.minotra.padshow.activity.RegDeviceActivity;

import org.json.JSONObject;

/**
 * Hands RegDeviceActivity's home/active reply (null on a network failure) to onActiveResult on the
 * UI thread.
 */
public class ActiveResultTask implements Runnable {
    public final RegDeviceActivity activity;
    public final JSONObject result;

    public ActiveResultTask(RegDeviceActivity activity, JSONObject result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        RegDeviceActivity.onActiveResult(activity, result);
    }
}
