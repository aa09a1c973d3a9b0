/*
 * Runs as a small state machine on the main looper. startCheck resets the counter and posts the
 * first check, and each checkNetwork either ends with a callback or posts the next one, so only
 * one check is ever pending. callback must be set before startCheck.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

/**
 * Checks the Wi-Fi settings stored in the prefs wifi_ssid / wifi_pwd / wifi_authtype for
 * ConfigDeviceMeta's "check-wificonfig": keeps the current network id in networkId, joins the stored
 * network and looks for an address every 3 s, six times, reporting each try through onTip, then
 * onSuccess or onError. The caller re-enables networkId afterwards.
 */
public class WifiCheckConfigAdmin extends WifiHelper {
    /**
     * The what code for the delayed check; startCheck removes it first so a repeated start never
     * runs two chains.
     */
    public static final int MSG_CHECK = 21850;

    public IWifiCheckConfigCallback callback;
    public int networkId = 0;
    /**
     * Tips still to send. Starting from 5, checks run at 3, 6, 9, 12 and 15 s with tips "5" down
     * to "1", and the check at 18 s reports failure.
     */
    public int retriesLeft = 5;
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK) {
                checkNetwork();
            }
            super.handleMessage(msg);
        }
    };

    public WifiCheckConfigAdmin(Context context) {
        super(context);
    }

    public void startCheck() {
        handler.removeMessages(MSG_CHECK);
        // Connection info is refreshed first so that networkId is the network joined right now.
        updateConnectionInfo();
        networkId = getNetworkId();
        String ssid = AppContext.getStringPref("wifi_ssid", "");
        // With no stored SSID nothing is changed, and the error carries the pref name "wifi_ssid"
        // rather than a network name.
        if (TextUtils.isEmpty(ssid)) {
            callback.onError("wifi_ssid");
            return;
        }
        // The current network is disabled so the device moves to the stored one.
        wifiManager.disableNetwork(networkId);
        // The auth type is stored as text with default "2"; a non-numeric value throws
        // NumberFormatException here.
        int netId = wifiManager.addNetwork(createConfiguration(ssid, AppContext.getStringPref("wifi_pwd", ""),
                Integer.valueOf(AppContext.getStringPref("wifi_authtype", "2")).intValue(), 0));
        wifiManager.enableNetwork(netId, true);
        retriesLeft = 5;
        handler.sendEmptyMessageDelayed(MSG_CHECK, 3000L);
    }

    public final void checkNetwork() {
        updateConnectionInfo();
        // A nonzero address counts as joined, and the success text is that address passed through
        // LocalServer.formatIp.
        if (getIpAddress() != 0) {
            callback.onSuccess(LocalServer.formatIp(getIpAddress()));
        } else if (retriesLeft <= 0) {
            // On failure the message is the stored SSID.
            callback.onError(AppContext.getStringPref("wifi_ssid", ""));
        } else {
            callback.onTip("" + retriesLeft);
            // The count is lowered after the tip, so each tip shows the count from before this
            // try.
            retriesLeft--;
            handler.sendEmptyMessageDelayed(MSG_CHECK, 3000L);
        }
    }

    public interface IWifiCheckConfigCallback {
        void onError(String msge);

        void onSuccess(String msge);

        void onTip(String msge);
    }
}
