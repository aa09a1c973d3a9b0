/*
 * Maps provisioning events to RegActivity: configured shows the Wi-Fi QR code, and success
 * branches on the run model. Both tip kinds go through showInfo, which keeps the text in the
 * activity and writes it to the info view.
 */
package unnamed;

import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.padshow.activity.RegActivity;
import com.minotra.sharedme.AppContext;

/**
 * Wi-Fi provisioning events on RegActivity. Joining the setup hotspot shows the WeChat QR code;
 * when the setup is done, the xls model reloads the saved fields and retries activation, the other
 * models restart the normal run. Called on the main looper.
 */
public class WifiProvisionerListener implements WifiProvisioner.ProvisionListener {
    public final RegActivity activity;

    public WifiProvisionerListener(RegActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigured() {
        activity.showWifiQrCode();
    }

    @Override
    public void onSuccess() {
        // The branch is chosen when success arrives, from the run model current at that moment.
        if (AppContext.instance.isXlsModel()) {
            activity.loadSettingsFields();
        } else {
            activity.startAutoRun();
        }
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
        // The tip is stored even when the view is absent. There is no hop to the UI thread, so
        // calls must already be on the main thread.
        activity.wifiConfigInfo = tip;
        TextView view = (TextView) activity.findViewById(R.id.wificonfiginfo);
        if (view != null) {
            view.setText(tip);
        }
    }
}
