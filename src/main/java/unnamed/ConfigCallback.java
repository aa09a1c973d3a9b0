/*
 * Treats any non-empty reply without an error as a reachable network. On the UI thread it then
 * reads the current Wi-Fi name and hands it to the activity's state update.
 */
package unnamed;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.padshow.activity.RegDeviceActivity;

/**
 * Result of RegDeviceActivity's network probe. Reachable: the registration QR code is shown with
 * the current Wi-Fi name and provisioning starts; unreachable: the QR code is shown with the
 * hotspot instructions.
 */
public class ConfigCallback extends AsyncHttpClient.StringCallback {
    public final RegDeviceActivity activity;

    public ConfigCallback(RegDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
        // An exception, a null body and an empty body all count as unreachable.
        final boolean reachable = e == null && result != null && result.length() > 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays empty when the network is unreachable or there is no Wi-Fi helper, and the
                // state update then gets that empty name.
                String ssid = "";
                if (reachable && activity.wifiHelper != null) {
                    // Refreshing first makes getSsid report the network joined now, not an older
                    // one.
                    activity.wifiHelper.updateConnectionInfo();
                    ssid = activity.wifiHelper.getSsid();
                }
                RegDeviceActivity.updateWifiConfigState(activity, ssid);
            }
        });
    }
}
