/*
 * Handles remote configuration commands that reach this device over the app's WebSocket and sends
 * replies back to the sender. Rev parses the raw message into a ConfigDeviceMeta with Gson and
 * checks that the target id in meta.type matches AppContext.deviceId. It then acts on content: a
 * plain string confirms the device or starts a Wi-Fi check, while a map can edit products,
 * autoplay, Wi-Fi preferences, activation, config, saving and restarts. Every reply goes through
 * SendData to the message's from_client_id, with type "R" plus the incoming type. Rev keeps meta
 * in an instance field, and the later Wi-Fi check and activation HTTP callbacks read it, so a
 * newer Rev call changes where those delayed replies go.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.parser.JSONObjectParser;
import com.minotra.sharedme.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.DigestUtil;
import unnamed.WifiCheckConfigAdmin;
import unnamed.DateUtil;

/**
 * Also used as the Gson target for incoming messages, so its public fields are what a parsed
 * message can carry.
 */
public class ConfigDeviceMeta extends Meta {

    /**
     * Envelope of the most recent message passed to Rev; every reply, including the delayed ones
     * from the Wi-Fi check and activation callbacks, is addressed from it.
     */
    public Meta meta = null;
    public String data;

    public String device_id;
    public String RET = null;
    // Prefix of the reply message type
    public String retPrex = "R";
    /**
     * Preference key built from a digest of the class's simple name; progressData writes 10 under
     * it after a successful activation.
     */
    public String offcountkey = DigestUtil.digest(ConfigDeviceMeta.class.getSimpleName());

    public String mobile;
    public String version;
    /**
     * Declared as Object, so Gson fills it with a String for a JSON string and a LinkedTreeMap for
     * a JSON object, and Rev branches on that runtime class.
     */
    public Object content;


    /**
     * Notified through fireConfigChanged when a config map contains the key "timeback".
     */
    public interface IConfigDeviceCallback {
        void onConfigChanged();
    }

    public ConfigDeviceMeta() {

    }


    public static ConfigDeviceMeta instance;

    /**
     * Created lazily on first call and then shared, so the same object holds the last meta seen by
     * Rev.
     */
    public static ConfigDeviceMeta getInstance() {
        if (instance == null) {
            instance = new ConfigDeviceMeta();
        }
        return instance;

    }

    /**
     * Reply body pairing a command name with a status or id; the Object overload of SendData turns
     * it into a JSON object such as {"data":"device_mobile_ret","status":"OK"}.
     */
    public class WSRETDATA {
        public String data;
        public String status;

        public WSRETDATA() {

        }

        public WSRETDATA(String data, String status) {
            this.data = data;
            this.status = status;
        }
    }

    /**
     * A null content sends nothing; any other object is serialized with Gson, so the client
     * receives JSON text inside the string content field.
     */
    public static void SendData(String retPrex, Meta meta, Object content) {
        if (content == null) return;

        Gson gson = new Gson();
        String strContent = gson.toJson(content);
        SendData(retPrex, meta, strContent);
    }

    /**
     * Nothing is sent without an open socket or without meta; the reply is a SayMeta addressed
     * back to meta.from_client_id, with the given prefix-plus-type as its type.
     */
    public static void SendData(String retPrex, Meta meta, String content) {
        if (AppContext.webSocket == null) return;
        if (meta == null) return;
        SayMeta say = new SayMeta();
        say.type = retPrex;
        say.to_client_id = meta.from_client_id;
        say.content = content;
        String msg = new Gson().toJson(say);
        AppContext.webSocket.send(msg);
    }

    // transient: Rev parses messages into this class with Gson, and the checker holds platform objects, not data
    public transient WifiCheckConfigAdmin wifiCheckConfigAdmin = null;
    /**
     * Reports Wi-Fi check progress to the last sender: tips are forwarded with a
     * "check-wificonfig_" prefix, and both end states reply once and then re-enable the network id
     * held by the checker, passing true for disableOthers.
     */
    public WifiCheckConfigAdmin.IWifiCheckConfigCallback iWifiCheckConfigCallback = new WifiCheckConfigAdmin.IWifiCheckConfigCallback() {
        @Override
        public void onError(String msge) {
            SendData(retPrex + meta.type, meta, "check-wificonfig_ERROR");
            wifiCheckConfigAdmin.wifiManager.enableNetwork(wifiCheckConfigAdmin.networkId, true);
        }

        @Override
        public void onSuccess(String msge) {
            SendData(retPrex + meta.type, meta, "check-wificonfig_OK");
            wifiCheckConfigAdmin.wifiManager.enableNetwork(wifiCheckConfigAdmin.networkId, true);
        }

        @Override
        public void onTip(String msge) {
            SendData(retPrex + meta.type, meta, "check-wificonfig_" + msge);
        }
    };

    /**
     * The checker is built once and reused, with its callback attached before the first
     * startCheck; results arrive later through iWifiCheckConfigCallback, not from this method.
     */
    private void doCheckWificonfig() {
        if (wifiCheckConfigAdmin == null) {
            wifiCheckConfigAdmin = new WifiCheckConfigAdmin(AppContext.instance);
            wifiCheckConfigAdmin.callback = iWifiCheckConfigCallback;
        }
        wifiCheckConfigAdmin.startCheck();
    }


    /**
     * Device activation: validates the mobile number, picks a name and posts a form to baseUrl +
     * "home/active". The JSON reply is handled in progressData. The raw mobile is kept in
     * this.mobile so progressData can store it after success.
     */
    private void doActiveXls(String mobile, String name) {
        this.mobile = mobile;
        String newname = name;
        String newmobile = mobile;
        // The trimmed copy is used only for the emptiness test and the "m" parameter, while "p"
        // gets the untrimmed value; for " 123 ", m is "123" and p is " 123 ".
        if (newmobile != null) newmobile = newmobile.trim();
        if (newmobile.length() == 0) {
            SendData(retPrex + meta.type, meta, new WSRETDATA("device_mobile_ret", "ERROR"));
            return;
        }
        // An empty name falls back to characters 5 to 14 of the device id, and a name equal to the
        // mobile number (ignoring case) is replaced by characters 2 to 7. For id
        // "abcdefghijklmnop" these are "fghijklmno" and "cdefgh".
        if (TextUtils.isEmpty(name)) {
            newname = AppContext.deviceId.substring(5, 15);
        }
        if (newname.equalsIgnoreCase(newmobile)) {
            newname = AppContext.deviceId.substring(2, 8);
        }

        String newgroup = "未知";
        if (TextUtils.isEmpty(newgroup)) {
            newgroup = "未分组";
        }

        String url = AppConfig.baseUrl + "home/active";

        Multimap params = new Multimap();
        params.add("id", AppContext.deviceId);
        params.add("name", newname);
        params.add("group", newgroup);
        params.add("m", newmobile);
        params.add("p", mobile);

        params.add("flavor", "jpwx198");


        AsyncHttpRequest request = new AsyncHttpPost(url);
        // A 3000 ms timeout; on timeout or any other failure the parser yields a null json, and
        // progressData answers ERROR.
        request.setTimeout(3000);
        request.setBody(new UrlEncodedFormBody(params));

        // The exception and response are not inspected; only the parsed JSON decides the reply.
        AsyncHttpClient.getDefaultInstance().execute(request, new JSONObjectParser(), new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse result, JSONObject json) {

                progressData(json);
            }
        });


    }

    /**
     * Every path ends in exactly one device_mobile_ret reply. A null body, a success value other
     * than 1, a missing required key such as roomid, name or group, or no_run set to 1 all give
     * ERROR, caught JSONExceptions included. Only a full run gives OK.
     */
    private void progressData(JSONObject json) {
        if (json == null) {
            SendData(retPrex + meta.type, meta, new WSRETDATA("device_mobile_ret", "ERROR"));
            return;
        }

        try {
            int code = 0;

            code = json.getInt("success");
            if (code == 1) {
                json = json.getJSONObject("data");

                // roomid is read as a long and stored as its decimal text, so 42 becomes "42".
                String devId = Long.valueOf(json.getLong("roomid")).toString();
                AppContext.setRoomId(devId);


                AppContext.putStringPref("DEVICE_NAME", json.getString("name"));
                AppContext.putStringPref("DEVICE_GROUP", json.getString("group"));
                AppContext.putStringPref("USER_MOBILE", mobile);

                // The WebSocket host and port default to AppConfig.wsHost and 7272 but are only
                // persisted when wsinfo is present, so earlier saved values otherwise remain.
                String wshost = AppConfig.wsHost;
                int wsport = 7272;
                JSONObject wsinfo = json.optJSONObject("wsinfo");
                if (wsinfo != null) {
                    wshost = wsinfo.optString("wshost", AppConfig.wsHost);
                    wsport = wsinfo.optInt("wsport", 7272);
                    AppContext.putStringPref("wshost", wshost);
                    AppContext.putIntPref("wsport", wsport);
                }

                JSONObject noruninfo = json.optJSONObject("noruninfo");
                // Returning here skips the settings below, but the room id, name, group, mobile
                // and ws info written above stay saved.
                if (noruninfo != null) {
                    int no_run = noruninfo.optInt("no_run", 0);
                    String no_run_msg = noruninfo.optString("no_run_msg", "不可使用");
                    if (no_run == 1) {
                        SendData(retPrex + meta.type, meta, new WSRETDATA("device_mobile_ret", "ERROR"));
                        return;
                    }
                }

                JSONObject dbinfo = json.optJSONObject("dbinfo");
                if (dbinfo != null) {
                    String dbhosturl = dbinfo.optString("dbhosturl", AppConfig.baseUrl);
                    AppContext.putStringPref("dbhosturl", dbhosturl);
                }


                // domain and plus_domain are applied in separate setDomains calls, each passing an
                // empty string for the other slot.
                if (json.has("domain")) {
                    String host = json.optString("domain", "api.vendor.example");
                    AppConfig.setDomains(host, "");
                }
                if (json.has("plus_domain")) {
                    String phost = json.optString("plus_domain", "api2.vendor.example");
                    AppConfig.setDomains("", phost);
                }

                if (json.has("auth_over")) {
                    String auth_over = json.optString("auth_over", "");
                    AppContext.putStringPref("auth_over", auth_over);
                }


                // addr and the two dates default to empty and are always written, so a reply
                // without extinfo clears earlier values. The run count keeps its current value
                // unless extinfo's "c" is non-zero. With a current count of 5, "c" missing or 0
                // keeps 5, and "c" of 20 sets 20.
                String addr = "";
                String start_date = "";
                String expiry_date = "";
                int c = AppContext.instance.getRunCount();
                JSONObject extinfo = json.optJSONObject("extinfo");
                if (extinfo != null) {
                    addr = extinfo.optString("addr", "");
                    start_date = extinfo.optString("start_date", "");
                    expiry_date = extinfo.optString("expiry_date", "");
                    int tmp = extinfo.optInt("c", c);
                    if (tmp != 0) {
                        c = tmp;
                    }
                }
                AppContext.putStringPref("device_addr", addr);
                AppContext.putStringPref("device_start_date", start_date);
                AppContext.putStringPref("device_expiry_date", expiry_date);
                AppContext.instance.setRunCountAndSave(c);

                // Run mode is switched to "xls" and reloaded so the app picks it up.
                AppContext.putStringPref("run_model", "xls");
                AppContext.instance.reloadRunModel();

                AppContext.putIntPref(offcountkey, 10);
                SendData(retPrex + meta.type, meta, new WSRETDATA("device_mobile_ret", "OK"));
            } else {
                String errorMsg = json.getString("message");
                SendData(retPrex + meta.type, meta, new WSRETDATA("device_mobile_ret", "ERROR"));
            }
        } catch (JSONException e) {
            SendData(retPrex + meta.type, meta, new WSRETDATA("device_mobile_ret", "ERROR"));
        }
    }


    /**
     * Entry point for one incoming message. Storing data and meta first lets helpers and later
     * callbacks reply to this sender. A catch-all turns any failure into ERROR, including a null
     * content, a missing map key or a bad number. Most map keys fall through to the final "OK", so
     * one message can draw several replies, such as "save_config_OK" then "OK". Wi-Fi check,
     * speaker index, add_product and device_mobile return early.
     */
    public void Rev(final String data, final Meta meta) {
        this.data = data;
        this.meta = meta;

        try {
            // The message type is a one-character prefix followed by the target device id
            String cmd_device_id = meta.type.substring(1);
            this.device_id = cmd_device_id;
            // The comparison ignores case; for type "Rabc" and device id "ABC" the message is
            // processed, and any other id gets a single ERROR reply.
            if (cmd_device_id.equalsIgnoreCase(AppContext.deviceId)) {
                Gson gson = new Gson();
                ConfigDeviceMeta mt = gson.fromJson(data, ConfigDeviceMeta.class);

                if (mt.content.getClass().getSimpleName().equalsIgnoreCase("String")) {
                    // This reply is followed by the final "OK", so the sender receives two
                    // messages.
                    if (mt.content.toString().equalsIgnoreCase("device-config-ok")) {
                        SendData(retPrex + meta.type, meta, "device-config-ok_OK");
                    } else if (mt.content.toString().equalsIgnoreCase("check-wificonfig") ) {
                        doCheckWificonfig();
                        return;
                    }
                }

                // Gson stores JSON numbers in such maps as Double, so toString of a numeric 1
                // gives "1.0". The flag checks against "1" below only match values sent as JSON
                // strings.
                if (mt.content.getClass().getSimpleName().equalsIgnoreCase("LinkedTreeMap")) {
                    LinkedTreeMap<String, Object> hashMap = (LinkedTreeMap<String, Object>) mt.content;
                    if (hashMap.containsKey("speaker_serial_index")) {
                        // The value goes through DateUtil.clean and must then be digits only
                        // before it is parsed and handed to dispatchPickup.
                        String sIdx = DateUtil.clean(hashMap.get("speaker_serial_index").toString());
                        if (TextUtils.isDigitsOnly(sIdx)) {
                            long lngIdx = Long.parseLong(sIdx);
                            AppContext.instance.dispatchPickup(lngIdx);
                            SendData(retPrex + meta.type, meta, "speaker_serial_index_OK");
                        } else {
                            SendData(retPrex + meta.type, meta, "ERROR");
                        }
                        return;
                    }

                    // Only product_id "0" is accepted, meaning a new product; any other id is
                    // refused. The new id comes from getAutoNewProductId, and the sender gets a
                    // WSRETDATA carrying that id, then "add_product_OK" after the list is saved.
                    if (hashMap.containsKey("add_product")) {
                        String product_id = hashMap.get("product_id").toString();
                        String serial_index = hashMap.get("serial_index").toString();
                        String name = hashMap.get("name").toString();
                        String desc = hashMap.get("desc").toString();
                        String serial_index_str = DateUtil.clean(serial_index);
                        if (!product_id.equalsIgnoreCase("0")) {
                            SendData(retPrex + meta.type, meta, "add_product_ERROR");
                            return;
                        }

                        AdGood adGood = new AdGood();
                        // The serial index is parsed before the "0" check, so it must be numeric
                        // even when replaced; with serial_index "0" and a new id of 17, the serial
                        // index becomes 17.
                        adGood.serial_index = Long.parseLong(serial_index_str);
                        adGood.product_id = String.valueOf(AppContext.adGoods.data.getAutoNewProductId());
                        if (serial_index_str.equalsIgnoreCase("0"))
                            adGood.serial_index = Long.parseLong(adGood.product_id);

                        adGood.name = name;
                        adGood.meta_title = desc;
                        adGood.enabled = true;
                        AppContext.adGoods.data.products.add(adGood);
                        WSRETDATA wsretData = new WSRETDATA("add_product", adGood.product_id);
                        SendData(retPrex + meta.type, meta, wsretData);
                        AdGoods.save(AppContext.instance);
                        SendData(retPrex + meta.type, meta, "add_product_OK");
                        return;
                    }

                    // An empty or unknown id changes nothing, yet "edit_product_OK" is still sent.
                    // There is no return, so later keys are processed and "OK" follows.
                    if (hashMap.containsKey("edit_product")) {
                        String product_id = hashMap.get("product_id").toString();
                        if (!TextUtils.isEmpty(product_id)) {
                            AdGood adGood = AppContext.adGoods.data.getProductByPid(product_id, true);
                            if (adGood != null) {
                                String name = hashMap.get("name").toString();
                                String desc = hashMap.get("desc").toString();
                                adGood.name = name;
                                adGood.meta_title = desc;
                                adGood.enabled = true;
                                AdGoods.save(AppContext.instance);


                            }
                        }
                        SendData(retPrex + meta.type, meta, "edit_product_OK");
                    }

                    // The reply carries the removed id, or "0" when the id was empty or not found,
                    // so the sender can tell whether anything was deleted.
                    if (hashMap.containsKey("delete_product")) {
                        String product_id = hashMap.get("product_id").toString();
                        if (!TextUtils.isEmpty(product_id)) {
                            AdGood adGood = AppContext.adGoods.data.getProductByPid(product_id, true);
                            if (adGood != null) {
                                adGood.enabled = false;
                                AppContext.adGoods.data.products.remove(adGood);
                                AdGoods.save(AppContext.instance);
                            } else {
                                product_id = "0";
                            }
                        } else {
                            product_id = "0";
                        }
                        WSRETDATA wsretData = new WSRETDATA("delete_product", product_id);
                        SendData(retPrex + meta.type, meta, wsretData);

                    }


                    // All three autoplay keys are required; the payer is set first, and only when
                    // both pay_cid and pay_mobile are present.
                    if (hashMap.containsKey("set_autoplay_pids") && hashMap.containsKey("autoplay_date_start") && hashMap.containsKey("autoplay_date_end")) {
                        if (hashMap.containsKey("pay_cid") && hashMap.containsKey("pay_mobile")) {
                            AutoPlayLoop.getInstance().setPayer(hashMap.get("pay_cid").toString(), hashMap.get("pay_mobile").toString());
                        }
                        String set_autoplay_pids = hashMap.get("set_autoplay_pids").toString();
                        String autoplay_date_start = hashMap.get("autoplay_date_start").toString();
                        String autoplay_date_end = hashMap.get("autoplay_date_end").toString();
                        AutoPlayLoop.getInstance().setAutoplayPids(set_autoplay_pids, autoplay_date_start, autoplay_date_end);
                    }


                    // Wi-Fi values are only stored as preferences here; no connection is
                    // attempted.
                    if (hashMap.containsKey("ssid")) {
                        AppContext.putStringPref("wifi_ssid", hashMap.get("ssid").toString());
                    }
                    if (hashMap.containsKey("pwd")) {
                        AppContext.putStringPref("wifi_pwd", hashMap.get("pwd").toString());
                    }
                    if (hashMap.containsKey("authtype")) {
                        AppContext.putStringPref("wifi_authtype", hashMap.get("authtype").toString());
                    }


                    if (hashMap.containsKey("device_name")) {
                        AppContext.putStringPref("DEVICE_NAME", hashMap.get("device_name").toString());
                    }

                    // Activation returns before the final "OK"; the reply comes later from
                    // progressData. A device_name in the same message is used as the activation
                    // name and was already stored above.
                    if (hashMap.containsKey("device_mobile")) {
                        AppContext.putStringPref("USER_MOBILE", hashMap.get("device_mobile").toString());
                        AppContext.instance.isXlsModel();
                        doActiveXls(hashMap.get("device_mobile").toString(), hashMap.containsKey("device_name") ? hashMap.get("device_name").toString() : "");
                        return;
                    }

                    // Only a value of "1" with a serial_product_id acts, and enabled state and
                    // serial index are updated independently. These edits stay in memory until
                    // AdGoods.save runs, for example through save_config "1" in the same or a
                    // later message.
                    if (hashMap.containsKey("set_serial_index")) {
                        if (hashMap.get("set_serial_index").toString().equalsIgnoreCase("1")) {
                            if (hashMap.containsKey("serial_product_id")) {
                                String serial_product_id = hashMap.get("serial_product_id").toString();
                                if (hashMap.containsKey("serial_enabled")) {
                                    boolean setEnabled = hashMap.get("serial_enabled").toString().equalsIgnoreCase("1");
                                    AdGood adGood = AppContext.adGoods.data.getProductByPid(serial_product_id, true);
                                    if (adGood != null) {
                                        adGood.enabled = setEnabled;
                                    }
                                }
                                if (hashMap.containsKey("serial_index")) {
                                    // A non-numeric value throws here and ends the message with
                                    // ERROR.
                                    int serial_index = Integer.valueOf(DateUtil.clean(hashMap.get("serial_index").toString()));
                                    AdGood adGood = AppContext.adGoods.data.getProductByPid(serial_product_id, true);
                                    if (adGood != null) {
                                        adGood.serial_index = serial_index;
                                    }
                                }
                            }
                        }
                    }

                    // Every map message is passed to fillConfig, whatever else it contains, before
                    // the "timeback" notification and the save below, so a save in the same
                    // message includes the new values.
                    AppContext.adGoods.data.config.fillConfig(hashMap);
                    if (hashMap.containsKey("timeback")) {
                        fireConfigChanged();
                    }

                    if (hashMap.containsKey("reset_video_load")) {
                        if (hashMap.get("reset_video_load").toString().equalsIgnoreCase("1")) {
                            AdVideo.getInstance().Reset();
                        }
                    }


                    if (hashMap.containsKey("save_config")) {
                        if (hashMap.get("save_config").toString().equalsIgnoreCase("1")) {
                            AdGoods.save(AppContext.instance);
                            SendData(retPrex + meta.type, meta, "save_config_OK");
                        }
                    }

                    // The acknowledgement is sent before openFlashActivity so the sender is
                    // answered first.
                    if (hashMap.containsKey("reboot")) {
                        if (hashMap.get("reboot").toString().equalsIgnoreCase("1")) {
                            SendData(retPrex + meta.type, meta, "reboot_OK");
                            AppContext.instance.openFlashActivity();
                        }
                    }

                    if (hashMap.containsKey("reboot_system")) {
                        // As with reboot, the reply goes out before restartApp.
                        if (hashMap.get("reboot_system").toString().equalsIgnoreCase("1")) {
                            SendData(retPrex + meta.type, meta, "reboot_system_OK");
                            //重启应用
                            AppContext.instance.restartApp();


                        }
                    }
                }
                // Final reply for string content other than check-wificonfig, and for map messages
                // that did not return early.
                SendData(retPrex + meta.type, meta, "OK");
            } else {
                SendData(retPrex + meta.type, meta, "ERROR");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SendData(retPrex + meta.type, meta, "ERROR");
        }
    }

    public IConfigDeviceCallback callback = null;

    /**
     * Does nothing when no listener is registered.
     */
    private void fireConfigChanged() {
        if (callback != null) {
            callback.onConfigChanged();
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setCallback(IConfigDeviceCallback callback) {
        this.callback = callback;
    }
}
