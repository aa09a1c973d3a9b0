/*
 * Runs Wi-Fi provisioning as a state machine of message codes on a main-looper Handler, and the
 * enabled flag gates all of it. A repeating scan looks for a fixed hotspot; once found, the
 * current network is disabled, the hotspot is joined, and a WebSocket connect loop retries until
 * the connect callback logs the device in. Server frames naming this device either schedule a
 * completion notice or switch to the Wi-Fi settings stored in preferences, which checkNetwork then
 * polls with a countdown. When the hotspot disappears, the earlier or stored network is restored
 * and the listener gets onSuccess.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.LoginMeta;
import com.minotra.sharedme.bean.LogoutMeta;
import com.minotra.sharedme.bean.Meta;

import java.util.List;

public class WifiProvisioner extends WifiHelper {
    /**
     * Every call site checks this for null, so it may be left unset.
     */
    public ProvisionListener listener;
    /**
     * Set by startProvisioning and cleared by stopProvisioning. The handler, the tips, logout and
     * the connect callback all return early while it is false, so messages still queued do
     * nothing.
     */
    public boolean enabled = false;
    /**
     * Runs on the main thread and tests each message code in turn.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(!WifiProvisioner.this.enabled)
                return;
            if (msg.what == 21845) {
                // Rescheduling first keeps the scan ticking every three seconds whatever branch
                // follows. Only stopProvisioning removes it for good; checkNetwork just delays the
                // next tick to five seconds.
                WifiProvisioner.this.handler.sendEmptyMessageDelayed(21845, 3000L);
                if(!WifiProvisioner.this.enabled)
                    return;
                if (wifiManager.isWifiEnabled()) {
                    // startScan only requests a scan, and getScanResults returns the results of
                    // the last finished scan.
                    wifiManager.startScan();
                    List<ScanResult> results = wifiManager.getScanResults();
                    boolean hotspotFound = false;
                    for (ScanResult result : results) {
                        if (result.SSID.equalsIgnoreCase("j12345678")) {
                            hotspotFound = true;
                            // If the hotspot is already joined, seeing it again only ends the loop
                            // with hotspotFound true, so the restore branch below does not run.
                            if(WifiProvisioner.this.hotspotJoined == 1){
                                break;
                            }
                            WifiProvisioner.this.hotspotJoined = 1;

                            // The network in use is remembered so it can be re-enabled later if no
                            // SSID is stored in preferences.
                            WifiProvisioner.this.savedNetworkId = WifiProvisioner.this.getNetworkId();

                            // 断开当前网络，连接配网热点后再连接WebSocket服务
                            WifiProvisioner.this.disconnectNetwork(savedNetworkId);

                            WifiProvisioner.this.checkConfiguredNetworks();
                            // Joins the hotspot with its fixed password and the authType field,
                            // which is 2 unless changed.
                            WifiProvisioner.this.saveConfiguration(WifiProvisioner.this.makeConfiguration(result.SSID, "12345678", WifiProvisioner.this.authType));

                            if(WifiProvisioner.this.enabled) {
                                if(WifiProvisioner.this.listener != null)
                                    WifiProvisioner.this.listener.onConfigured();
                            }
                            // Starts the WebSocket connect loop three seconds after the hotspot is
                            // joined.
                            WifiProvisioner.this.handler.sendEmptyMessageDelayed(21846, 3000L);
                            break;
                        }
                    }

                    // Runs once per hotspot session, because the flag is reset right away and
                    // later ticks without the hotspot skip this branch.
                    if (!hotspotFound && WifiProvisioner.this.hotspotJoined == 1) {

                        WifiProvisioner.this.hotspotJoined = 0;

                        String ssid = AppContext.getStringPref("wifi_ssid", "");

                        // 配网热点消失后，恢复原网络或连接已保存的Wi-Fi配置
                        WifiProvisioner.this.updateConnectionInfo();


                        WifiProvisioner.this.disconnectNetwork(WifiProvisioner.this.getNetworkId());
                        // With no stored SSID, the remembered network is re-enabled. Otherwise a
                        // configuration is built from the wifi_ssid, wifi_pwd and wifi_authtype
                        // preferences; wifi_authtype defaults to "2", and a non-numeric stored
                        // value throws NumberFormatException.
                        if (TextUtils.isEmpty(ssid)) {
                            wifiManager.enableNetwork(WifiProvisioner.this.savedNetworkId, true);
                        } else {
                            WifiProvisioner.this.checkConfiguredNetworks();
                            WifiProvisioner.this.saveConfiguration(WifiProvisioner.this.makeConfiguration(AppContext.getStringPref("wifi_ssid", ""), AppContext.getStringPref("wifi_pwd", ""), Integer.valueOf(AppContext.getStringPref("wifi_authtype", "2")).intValue()));
                        }
                        if(WifiProvisioner.this.enabled) {
                            if(WifiProvisioner.this.listener != null) {
                                // Pending connect retries are dropped before success is reported,
                                // but only when a listener is set.
                                WifiProvisioner.this.handler.removeMessages(21846);
                                WifiProvisioner.this.listener.onSuccess();
                            }
                        }
                    }
                } else {
                    // With Wi-Fi off nothing is scanned on this tick; the next tick, three seconds
                    // later, tries again.
                    wifiManager.setWifiEnabled(true);
                }
            }

            if (msg.what == 21846) {
                // Removing queued copies first keeps only one connect attempt pending, since this
                // message reschedules itself below.
                WifiProvisioner.this.handler.removeMessages(msg.what);
                if(WifiProvisioner.this.enabled) {
                    if (AppContext.webSocket != null) {
                        // Logout runs before the shared socket is nulled, because logoutDevice
                        // returns early when AppContext.webSocket is null.
                        WifiProvisioner.this.logoutDevice();

                        AppContext.webSocket.close();
                        AppContext.webSocket = null;
                    }

                    // If no login happens within three seconds, this message fires again and opens
                    // a new socket; the connect callback removes it on login. The URL uses
                    // AppConfig.wsHost and the wsport preference (default 7272), with subprotocol
                    // "ws".
                    WifiProvisioner.this.handler.sendEmptyMessageDelayed(21846, 3000L);
                    showWsTip("正在连接设备...");
                    String host = AppConfig.wsHost;
                    int port = AppContext.getIntPref("wsport", 7272);
                    AsyncHttpClient.getDefaultInstance().websocket("ws://" + host + ":" + port, "ws", WifiProvisioner.this.connectCallback);
                }
            }

            if (msg.what == 21847) {
                WifiProvisioner.this.handler.removeMessages(msg.what);
                // Also gated by the enabled check at the top, so no tip or beeps follow
                // stopProvisioning.
                showTip("配置已完成，请关闭手机热点即可! \n终端配置完成后，自动开始运行");
                AppContext.playBeep();
                AppContext.playBeep();
                AppContext.playBeep();
            }

            if (msg.what == 21848) {
                if(WifiProvisioner.this.enabled) {
                    // 重新连接已保存的Wi-Fi配置并检查网络
                    int networkId = updateConnectionInfo().getNetworkId();
                    disconnectNetwork(networkId);

                    WifiProvisioner.this.checkConfiguredNetworks();

                    WifiProvisioner.this.saveConfiguration(WifiProvisioner.this.makeConfiguration(AppContext.getStringPref("wifi_ssid", ""), AppContext.getStringPref("wifi_pwd", ""), Integer.valueOf(AppContext.getStringPref("wifi_authtype", "2")).intValue()));
                    // With 5, checkNetwork shows 5, 4, 3, 2, 1 and 0 on six polls about three
                    // seconds apart, and gives up on the one showing 0.
                    WifiProvisioner.this.retriesLeft = 5;

                    WifiProvisioner.this.checkNetwork();
                }
            }

            if (msg.what == 21849) {
                // A poll tick; checkNetwork schedules the next one itself.
                WifiProvisioner.this.checkNetwork();
            }
            super.handleMessage(msg);
        }
    };
    public int hotspotJoined = 0;
    public int authType = 2;
    public int savedNetworkId = 0;
    public int retriesLeft = 10;
    /**
     * Handles the result of each connect attempt started by message 21846.
     */
    public AsyncHttpClient.WebSocketConnectCallback connectCallback = new AsyncHttpClient.WebSocketConnectCallback() {
        @Override
        public void onCompleted(Exception error, WebSocket webSocket) {

            if(!WifiProvisioner.this.enabled)
                return;
            // Stored even when null, so a failed attempt clears the shared socket and the pending
            // retry opens a new one.
            AppContext.webSocket = webSocket;
            if (webSocket == null) {
                return;
            }
            webSocket.setStringCallback(new WebSocket.StringCallback() {
                @Override
                public void onStringAvailable(String text) {
                    // Every frame goes to Meta.Process first. The checks below match only frames
                    // that hold "D" plus this device's id together with one of two content values,
                    // and each match acts after two seconds.
                    Meta.Process(text);
                    if (text.contains("D" + AppContext.deviceId) && text.contains("\"content\":\"device-config-ok\"")) {
                        WifiProvisioner.this.handler.sendEmptyMessageDelayed(21847, 2000L);
                    } else if (text.contains("D" + AppContext.deviceId) && text.contains("\"content\":\"check-wificonfig\"")) {
                        WifiProvisioner.this.handler.sendEmptyMessageDelayed(21848, 2000L);
                    }

                }
            });

            webSocket.setDataCallback(new DataCallback() {
                @Override
                public void onDataAvailable(DataEmitter emitter, ByteBufferList chunk){
                    // Binary frames are thrown away, and recycle hands the chunk's buffers back.
                    chunk.recycle();
                }
            });
            webSocket.setEndCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception ignored){
                }
            });
            webSocket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception closeError) {
                    // Logout must run before the shared socket is cleared. While the hotspot is
                    // still joined, a reconnect is scheduled after eight seconds.
                    WifiProvisioner.this.logoutDevice();
                    AppContext.webSocket = null;
                    if (WifiProvisioner.this.hotspotJoined == 1) {
                        WifiProvisioner.this.showWsTip("正在重新连接设备...");
                        WifiProvisioner.this.handler.sendEmptyMessageDelayed(21846, 8000L);
                    }
                }
            });

            // When disabled at this point, the socket stays stored but no login is sent.
            if(!WifiProvisioner.this.enabled)
                return;

            if (AppContext.webSocket != null) {
                String deviceId = AppContext.deviceId;
                LoginMeta.login(deviceId, "LOGIN_KEY_PLACEHOLDER", deviceId);
                WifiProvisioner.this.showWsTip("设备已连接");
                // A logged-in socket ends the three-second connect retry loop.
                WifiProvisioner.this.handler.removeMessages(21846);
            }
        }
    };

    public WifiProvisioner(Context context) {
        super(context);
    }

    /**
     * Disables the network but does not remove its saved configuration.
     */
    public void disconnectNetwork(int netId) {
        this.wifiManager.disableNetwork(netId);
    }

    /**
     * The tip is dropped silently while disabled or when no listener is set.
     */
    public final void showTip(String message) {
        if(!enabled)
            return;
        if(listener != null) {
            listener.onTip(message);
        }
    }

    public final void showWsTip(String message) {
        if(!enabled)
            return;
        if(listener != null) {
            listener.onWsTip(message);
        }
    }

    /**
     * Does nothing unless enabled and a socket is stored.
     */
    public final void logoutDevice() {
        if(!enabled)
            return;
        if (AppContext.webSocket == null) {
            return;
        }
        LogoutMeta.logout("LOGIN_KEY_PLACEHOLDER", AppContext.deviceId);
        showWsTip("设备已断开");
    }

    public final void checkNetwork() {

        if(!enabled)
            return;

        // The next poll is scheduled before the check, so polls repeat every three seconds until
        // an address appears or retries run out.
        handler.sendEmptyMessageDelayed(21849, 3000L);

        // 检查是否已获得IP地址
        updateConnectionInfo();
        int ip = getIpAddress();

        // A nonzero address counts as connected: polling stops and, with the hotspot flag cleared,
        // the scan restarts after five seconds so the hotspot can be joined again.
        if (ip != 0) {
            handler.removeMessages(21849);
            showTip("WIFI网络设置正确");
            AppContext.playBeep();

            checkConfiguredNetworks();

            hotspotJoined = 0;
            handler.removeMessages(21845);
            handler.sendEmptyMessageDelayed(21845, 5000L);
        } else {
            showTip("正在连接「" + AppContext.getStringPref("wifi_ssid", "") + "」: " + retriesLeft);

            // The give-up test runs after the countdown tip, so the tip showing 0 is the last.
            // Both endings restart the scan the same way.
            if (retriesLeft <= 0) {
                handler.removeMessages(21849);
                showTip("Wi-Fi配置无法连接！请重新确认配置信息是否正确");

                checkConfiguredNetworks();
                hotspotJoined = 0;
                handler.removeMessages(21845);
                handler.sendEmptyMessageDelayed(21845, 5000L);
            }
        }
        // Decremented on every call, success included, so it ends at -1 after giving up.
        retriesLeft--;
    }

    public void startProvisioning() {
        enabled = true;
        // The first scan runs after ten milliseconds, and later ticks follow every three seconds.
        handler.sendEmptyMessageDelayed(21845, 10L);
    }

    public void stopProvisioning() {
        enabled = false;
        // Only the scan message is removed; other queued messages still arrive but are ignored by
        // the enabled check.
        handler.removeMessages(21845);
    }

    public WifiConfiguration makeConfiguration(String ssid, String pwd, int authType) {
        return super.createConfiguration(ssid, pwd, authType, 0);
    }

    /**
     * Does nothing while Wi-Fi is off. A saved configuration with the same SSID is removed first
     * so adding leaves one entry, and enableNetwork with true disables the other configured
     * networks so the device switches to this one.
     */
    public void saveConfiguration(WifiConfiguration config) {
        if (!super.isWifiEnabled()) {
            return;
        }

        WifiConfiguration existing = this.getConfiguredNetwork(config.SSID);
        if (existing != null) {
            wifiManager.removeNetwork(existing.networkId);
        }
        int netId = wifiManager.addNetwork(config);
        wifiManager.enableNetwork(netId, true);
    }

    /**
     * onConfigured follows joining the hotspot, onSuccess follows restoring a network, and onTip
     * and onWsTip carry status text.
     */
    public interface ProvisionListener {
        void onConfigured();

        void onSuccess();

        void onTip(String tip);

        void onWsTip(String tip);
    }
}
