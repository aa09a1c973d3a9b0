/*
 * The connection runs on a thread started by the constructor, so status can change at any time
 * after construction. Callers poll status, which is volatile so they see the worker's writes, and
 * every exception ends as STATUS_FAILED.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

/**
 * Joins the Wi-Fi network named in server1.config (WPA when a password is given, else open), on
 * its own thread. status: 0 while joining, 1 once connected to that network, -200 when the network
 * could not be added or joined.
 */
public class WifiConnector extends WifiHelper {

    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_CONNECTED = 1;
    public static final int STATUS_FAILED = -200;

    public final String ssid;
    public final String password;
    public volatile int status = STATUS_CONNECTING;

    public WifiConnector(Context context, String ssid, String password) {
        super(context);
        // A null ssid throws here. Both values lose surrounding spaces, and a null password
        // becomes empty, which selects an open network.
        this.ssid = ssid.trim();
        this.password = password == null ? "" : password.trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        }).start();
    }

    public void connect() {
        try {
            // If Wi-Fi is off it is switched on, then polled every 500 ms for up to 20 tries (10
            // s); the join goes ahead even if Wi-Fi is still off.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
                for (int i = 0; i < 20 && !wifiManager.isWifiEnabled(); i++) {
                    Thread.sleep(500);
                }
            }
            // Auth type 0 for an empty password, 2 otherwise.
            WifiConfiguration config = createConfiguration(ssid, password, password.length() == 0 ? 0 : 2, 0);
            int networkId = wifiManager.addNetwork(config);
            // addNetwork returns -1 when the configuration is rejected; the true argument asks
            // enableNetwork to disable other networks.
            if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
                status = STATUS_FAILED;
                return;
            }
            wifiManager.reconnect();
            // Up to 30 checks one second apart, about 30 s, before giving up.
            for (int i = 0; i < 30; i++) {
                WifiInfo info = updateConnectionInfo();
                // WifiInfo reports the SSID in double quotes, so "office" must match "\"office\"";
                // a matching name with address 0 is still treated as waiting.
                if (info != null && ("\"" + ssid + "\"").equals(info.getSSID()) && info.getIpAddress() != 0) {
                    status = STATUS_CONNECTED;
                    return;
                }
                Thread.sleep(1000);
            }
            status = STATUS_FAILED;
        } catch (Exception e) {
            // This also covers InterruptedException from the sleeps and platform security errors.
            status = STATUS_FAILED;
        }
    }
}
