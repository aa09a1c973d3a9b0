/*
 * Routes provisioning events to ConfigNetActivity's static helpers and writes both kinds of tip to
 * the Wi-Fi info line.
 */
package unnamed;

import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.padshow.activity.ConfigNetActivity;

/**
 * Wi-Fi provisioning events on ConfigNetActivity. Joining the setup hotspot shows the WeChat QR
 * code; when the setup is done the saved fields are reloaded and the activation countdown restarts.
 * Called on the main looper.
 */
public class ConfigNetProvisionListener implements WifiProvisioner.ProvisionListener {
    public final ConfigNetActivity activity;

    public ConfigNetProvisionListener(ConfigNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured() {
        ConfigNetActivity.callShowQrCode(activity);
    }

    @Override
    public void onSuccess() {
        ConfigNetActivity.callRestartCountdown(activity);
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
        // The info view may be missing from the layout on screen, and the tip is then dropped.
        TextView view = (TextView) activity.findViewById(R.id.wificonfiginfo);
        if (view != null) {
            view.setText(tip);
        }
    }
}
