/*
 * Wraps the system WifiManager to read the current connection and to build WifiConfiguration
 * profiles from a name, a password and a security kind. The constructor takes one snapshot of the
 * connection info. The getters read that snapshot, which changes only through
 * updateConnectionInfo. In the quoted branch, createConfiguration first removes any saved network
 * with the same name, then fills in the new profile.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public abstract class WifiHelper {

    public WifiInfo connectionInfo;
    public Context context;
    public WifiManager wifiManager;

    public WifiHelper(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.connectionInfo = wifiManager.getConnectionInfo();
    }

    /**
     * A security of 0 gives an open profile and 1 gives a shared-key WEP profile with the key in
     * slot 0. Anything else in the quoted branch, or 2 in the other branch, gives a WPA-PSK
     * profile. When is16 is 0, the SSID and password are wrapped in double quotes, which the
     * platform reads as plain text. Otherwise they pass unquoted, which the platform reads as
     * hexadecimal.
     */
    public WifiConfiguration createConfiguration(String ssid, String password, int security, int is16) {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Starting from empty bit sets means only the bits set below take effect.
        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();
        if (is16 == 0) {
            wifiConfig.SSID = "\"" + ssid + "\"";
            // The lookup adds its own quotes, so the raw ssid is passed here.
            WifiConfiguration tempConfig = this.getConfiguredNetwork(ssid);
            if (tempConfig != null) {
                wifiManager.removeNetwork(tempConfig.networkId);
            }
            if (security == 0) {
                wifiConfig.wepKeys[0] = "";
                // Key-management bit 0 is NONE, so no key is needed.
                wifiConfig.allowedKeyManagement.set(0);
                wifiConfig.wepTxKeyIndex = 0;
            } else if (security == 1) {
                wifiConfig.hiddenSSID = true;
                wifiConfig.allowedAuthAlgorithms.set(1);
                wifiConfig.wepKeys[0] = "\"" + password + "\"";
            } else {
                wifiConfig.preSharedKey = "\"" + password + "\"";
                wifiConfig.hiddenSSID = true;
                // Bits used: OPEN auth, WPA_PSK key management, TKIP and CCMP for both the
                // pairwise and the group ciphers.
                wifiConfig.allowedAuthAlgorithms.set(0);
                wifiConfig.allowedKeyManagement.set(1);
                wifiConfig.allowedPairwiseCiphers.set(1);
                wifiConfig.allowedGroupCiphers.set(2);
                wifiConfig.allowedPairwiseCiphers.set(2);
                wifiConfig.allowedGroupCiphers.set(3);
            }
        } else {
            wifiConfig.SSID = ssid;
            // In this branch all four group ciphers (WEP40, WEP104, TKIP, CCMP) and SHARED auth
            // are allowed, whatever the security kind.
            wifiConfig.allowedAuthAlgorithms.set(1);
            wifiConfig.allowedGroupCiphers.set(3);
            wifiConfig.allowedGroupCiphers.set(2);
            wifiConfig.allowedGroupCiphers.set(0);
            wifiConfig.allowedGroupCiphers.set(1);
            if (security == 0) {
                wifiConfig.wepKeys[0] = "";
                wifiConfig.allowedKeyManagement.set(0);
                wifiConfig.wepTxKeyIndex = 0;
            } else if (security == 1) {
                wifiConfig.hiddenSSID = true;
                wifiConfig.wepKeys[0] = password;
                wifiConfig.allowedAuthAlgorithms.set(1);
            } else if (security == 2) {
                wifiConfig.hiddenSSID = true;
                wifiConfig.preSharedKey = password;
                wifiConfig.allowedAuthAlgorithms.set(0);
                // Both the RSN and the WPA protocols are allowed.
                wifiConfig.allowedProtocols.set(1);
                wifiConfig.allowedProtocols.set(0);
                wifiConfig.allowedKeyManagement.set(1);
                wifiConfig.allowedPairwiseCiphers.set(1);
                wifiConfig.allowedPairwiseCiphers.set(2);
            }
        }
        return wifiConfig;
    }


    public int getIpAddress() {
        // 0 and null mean there is no snapshot. These values come from the cached info, not from a
        // live query.
        return connectionInfo == null ? 0 : connectionInfo.getIpAddress();
    }

    public int getNetworkId() {
        return connectionInfo == null ? 0 : connectionInfo.getNetworkId();
    }

    public String getSsid() {
        return connectionInfo == null ? null : connectionInfo.getSSID();
    }

    public WifiInfo updateConnectionInfo() {
        // Replaces the snapshot, so later getter calls see the fresh values.
        connectionInfo = wifiManager.getConnectionInfo();
        return connectionInfo;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public WifiConfiguration getConfiguredNetwork(String ssid) {
        // A null list returns null. The loop compares against the quoted name, so a saved entry
        // whose SSID is stored unquoted never matches.
        if (wifiManager.getConfiguredNetworks() == null)
            return null;
        for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
            if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                return wifiConfiguration;
            }
        }
        return null;
    }

    public void checkConfiguredNetworks() {
        if (!this.isWifiEnabled()) {
            return;
        }
        if (wifiManager.getConfiguredNetworks() == null) {
        }
    }

}
