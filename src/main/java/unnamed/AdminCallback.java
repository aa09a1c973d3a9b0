/*
 * Maps provisioning events to FlashActivity: joining the hotspot stops the activation timer,
 * success restarts activation, and both kinds of tip share one text line.
 */
package unnamed;

import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.padshow.activity.FlashActivity;

/**
 * Wi-Fi provisioning events on FlashActivity's activation screen. While the hotspot is joined the
 * automatic activation waits; once the Wi-Fi setup is done it starts again. Tips go to the tip line.
 * Called on the main looper.
 */
public class AdminCallback implements WifiProvisioner.ProvisionListener {
    public final FlashActivity activity;

    public AdminCallback(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured() {
        activity.stopAutoActivationTimer();
        showTip("正在配置设备网络...");
    }

    @Override
    public void onSuccess() {
        // Only this event restarts automatic activation, while tips leave the timer as it is.
        activity.startAutoActivation();
    }

    @Override
    public void onTip(String tip) {
        showTip(tip);
    }

    @Override
    public void onWsTip(String tip) {
        showTip(tip);
    }

    public final void showTip(String tip) {
        // The view may be absent from the current layout, and then the tip is dropped instead of
        // failing.
        TextView view = (TextView) activity.findViewById(R.id.tipinfoTextView);
        if (view != null) {
            view.setText(tip);
        }
    }
}
