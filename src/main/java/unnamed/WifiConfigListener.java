/*
 * Routes WifiProvisioner's four events to RegDeviceActivity methods. Both tip kinds share one path
 * that sets the info text and then posts its refresh.
 */
package unnamed;

import com.minotra.padshow.activity.RegDeviceActivity;

/**
 * Wi-Fi provisioning events on RegDeviceActivity. Joining the setup hotspot shows the registration
 * QR code; when the setup is done the saved fields are loaded and activation is retried. Tips go to
 * the info line. Called on the main looper.
 */
public class WifiConfigListener implements WifiProvisioner.ProvisionListener {
    public final RegDeviceActivity activity;

    public WifiConfigListener(RegDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured() {
        activity.showQrCode();
    }

    @Override
    public void onSuccess() {
        activity.loadSavedSettings();
    }

    @Override
    public void onTip(String tip) {
        showInfo(tip);
    }

    @Override
    public void onWsTip(String tip) {
        showInfo(tip);
    }

    public final void showInfo(String tip) {
        // The field is set before the task is posted so updateInfoTask reads this tip;
        // runOnUiThread runs it at once when already on the UI thread.
        activity.infoText = tip;
        activity.runOnUiThread(activity.updateInfoTask);
    }
}
