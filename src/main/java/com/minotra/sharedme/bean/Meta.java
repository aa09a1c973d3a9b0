/*
 * Receives JSON commands as text, routes each one to its handler class, and sends replies over
 * AppContext.webSocket. Process wraps the raw string in a Message and posts it to mHandler, which
 * runs on the main looper. mHandler parses the shared header fields into a Meta and chooses a
 * handler by type; most handlers get Config with the raw string and then Process. Replies go out
 * through Ret or Pong. Both write only while the socket is open, so a reply built while it is
 * closed is dropped. Subclasses such as SayMeta and SerialMeta add payload fields to the same
 * header.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;

import unnamed.StringUtils;

public class Meta {
    public static final String TAG = "Meta";
    public static int WHAT_SEND = 0x169;
    /**
     * Message code that mHandler acts on; a Message with any other what value passes through
     * handleMessage with no effect.
     */
    public static int WHAT_REV = 0x168;
    /**
     * Command name used to choose the handler; it is matched without regard to case, because the
     * switch lowercases it and the default branch uses equalsIgnoreCase.
     */
    public String type;
    public String to_client_id;
    /**
     * Together with from_client_name, identifies the sender; Ret copies these into to_client_id
     * and to_client_name so the reply is addressed back to the sender.
     */
    public String from_client_id;
    public String from_client_name;
    /**
     * Answers a ping with a fixed pong frame; it sends nothing while the socket is missing or
     * closed.
     */
    public static void Pong() {
        if (AppContext.webSocket != null && AppContext.webSocket.isOpen()) {
            AppContext.webSocket.send("{\"type\":\"pong\"}");
        }
    }

    /**
     * Bound to the main looper, so every command handler below runs on the UI thread, one message
     * at a time, in the order the queue delivers them.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_REV) {
                String message = msg.obj.toString();
                // Only the header fields are read here; handlers that need the payload parse the
                // raw message string again into their own type.
                Meta mMeta = new Gson().fromJson(message, Meta.class);
                // A null parse result or a missing or empty type ends handling, so such a message
                // produces no reply.
                if (mMeta == null) return;
                if (TextUtils.isEmpty(mMeta.type)) return;
                // Lowercasing lets "PING" and "ping" both match; the case labels must therefore
                // stay lowercase.
                switch (mMeta.type.toLowerCase()) {
                    case "ping":
                        Meta.Pong();
                        break;
                    case "device_info":// 收到指令：获取终端信息
                        DeviceMeta.SendDeviceData(mMeta);
                        break;
                    case "login":
                    case "logout":
                        break;
                    case "change_device_run_model":
                        ChangeRunModelMeta.DoProcess(message, mMeta);
                        break;
                    case "change_device_debug":
                        ChangeDebugMeta.DoProcess(message, mMeta);
                        break;
                    case "pickup_ret":
                        // Pickup and pickdown results are forwarded only when goods data is loaded
                        // and its config has rev_serial_pick_index set to 1; in every other case
                        // they are ignored.
                        if (AppContext.adGoods != null && AppContext.adGoods.data.config.rev_serial_pick_index == 1) {
                            SerialMeta.getInstance().ProcessRevPickupData(message);
                        }
                        break;
                    case "pickdown_ret":
                        if (AppContext.adGoods != null && AppContext.adGoods.data.config.rev_serial_pick_index == 1) {
                            SerialMeta.getInstance().ProcessRevPickdownData(message);
                        }
                        break;
                    case "gooddata":
                        if (AppContext.adGoods != null) {
                            AppContext.adGoods.data.SendGoodData(mMeta);
                        }
                        break;
                    case "set_ad_upgrade":
                        // The order matters: each singleton is configured from the raw message
                        // before Process runs on that configuration.
                        AdUpgradeMeta.getInstance().Config(message);
                        AdUpgradeMeta.getInstance().Process();
                        break;
                    case "set_ad_flash":
                        AdFlashMeta.getInstance().Config(message, mMeta);
                        AdFlashMeta.getInstance().Process();
                        break;
                    case "set_ad_defaults":
                        AdDefaultMeta.getInstance().Config(message, mMeta);
                        AdDefaultMeta.getInstance().Process();
                        break;
                    case "set_ad_products":
                        AdProductMeta.Config(message);
                        AdProductMeta.Process();
                        break;
                    case "check_product_data_status":
                        AdProductDataStatusMeta.getInstance().Config(message, mMeta);
                        AdProductDataStatusMeta.getInstance().Process();
                        break;
                    case "set_ad_configs":
                        AdConfigMeta.getInstance().Config(message);
                        // Unlike ad_config below, this type runs ProcessUrl with the header, so
                        // the two types share parsing but not the action.
                        AdConfigMeta.getInstance().ProcessUrl(mMeta);
                        break;
                    case "ad_config":
                        AdConfigMeta.getInstance().Config(message);
                        AdConfigMeta.getInstance().Process();
                        break;
                    case "set_ad_preference":
                        AdPreferencesMeta.getInstance().Config(message, mMeta);
                        AdPreferencesMeta.getInstance().DoProcess(message);
                        break;
                    case "product_changed":
                        AdProductChanged.getInstance().Config(message);
                        AdProductChanged.getInstance().Process();
                        break;
                    case "product_order":
                        AdProductOrderMeta.getInstance().Config(message);
                        AdProductOrderMeta.getInstance().Process();
                        break;
                    case "set_ad_flash_timer":
                        AdTimerMeta.getInstance().Config(message, mMeta);
                        AdTimerMeta.getInstance().Process();
                        break;
                    case "say":
                        // The tip is shown only when an activity is current; otherwise the command
                        // is dropped and no reply is sent.
                        if (AppContext.currentActivity != null) {
                            AdTipMeta.getInstance().Config(message);
                            AdTipMeta.getInstance().Process();
                        }
                        break;
                    case "change_device_reg_no":
                        ChangeRegNumberMeta.DoProcess(message, mMeta);
                        break;
                    case "getssids":
                        QrySSIDMeta.DoProcess(message, mMeta);
                        break;
                    case "set_play_defvideo":
                        // The reply is sent before the reboot is requested, so the sender receives
                        // set_play_defvideo_ret with empty content.
                        Ret(mMeta.type, mMeta.from_client_id, mMeta.from_client_name, "");
                        AppContext.instance.rebootDevice();
                        break;
                    case "clear_cache":
                        ClearCacheMeta.DoProcess(message, mMeta);
                        break;
                    case "set_domain":
                        SayMeta mSetDomainMeta = StringUtils.fromJson(message, SayMeta.class);
                        break;
                    case "set_wifi":
                        ConfigWifiMeta.DoProcess(message, mMeta);
                        break;
                    // Types that are not fixed names are tried in a set order: the W, D and J
                    // device commands, homework, edusay, the K device command, and finally klbsay.
                    // A type that matches none of these is ignored.
                    default: {
                        // Device commands carry this device's id after a one-letter prefix. For
                        // example, with deviceId "123", type "w123" goes to WCommandMeta and
                        // "D123" goes to ConfigDeviceMeta.
                        String mDeviceType = "W" + AppContext.deviceId;
                        if (mMeta.type.equalsIgnoreCase(mDeviceType)) {
                            WCommandMeta.getInstance().Rev(message);
                            break;
                        }

                        mDeviceType = "D" + AppContext.deviceId;
                        if (mMeta.type.equalsIgnoreCase(mDeviceType)) {
                            ConfigDeviceMeta.getInstance().Rev(message, mMeta);
                            break;
                        }

                        mDeviceType = "J" + AppContext.deviceId;
                        if (mMeta.type.equalsIgnoreCase(mDeviceType)) {
                            JConfigMeta.getInstance().Rev(message, mMeta);
                            break;
                        }

                        if (mMeta.type.equalsIgnoreCase("homework")) {

                            EduHomework.getInstance().send(mMeta);
                            break;
                        }

                        if (mMeta.type.equalsIgnoreCase("edusay")) {
                            // The content text is queued with EduHomework, and the sender then
                            // receives an "ok" reply under type edusay_ret.
                            SayMeta mEduSayMeta = StringUtils.fromJson(message, SayMeta.class);
                            EduHomework.getInstance().addMessage(mEduSayMeta.content);
                            Ret(mMeta.type, mMeta.from_client_id, mMeta.from_client_name, "ok");
                            break;
                        }

                        mDeviceType = "K" + AppContext.deviceId;
                        if (mMeta.type.equalsIgnoreCase(mDeviceType)) {
                            KConfigMeta.getInstance().Rev(message, mMeta);
                            break;
                        }

                        if (!mMeta.type.equalsIgnoreCase("homework") && mMeta.type.equalsIgnoreCase("klbsay")) {
                            Ret(mMeta.type, mMeta.from_client_id, mMeta.from_client_name, "ok");
                            break;
                        }
                    }


                }
            }
        }
    };

    /**
     * The message is put at the front of the queue, so it runs before work already waiting there.
     * Several calls made before the handler runs are therefore handled newest first.
     */
    public static void Process(String jsonString) {
        Message mMsg = new Message();
        mMsg.obj = jsonString;
        mMsg.what = WHAT_REV;
        mHandler.sendMessageAtFrontOfQueue(mMsg);

    }

    /**
     * Builds the reply by appending "_ret" to the request type. For example, Ret("ping", "c1",
     * "n1", "ok") sends
     * {"type":"ping_ret","to_client_id":"c1","content":"ok","to_client_name":"n1"}.
     */
    public static void Ret(String _type, String fromId, String fromName, String content) {
        if (AppContext.webSocket != null && AppContext.webSocket.isOpen()) {
            String json = new StringBuilder("{\"type\":\"").append(_type).
                    append("_ret\",\"to_client_id\":\"").
                    append(fromId).
                    append("\",\"content\":\"").
                    append(content).
                    append("\",\"to_client_name\":\"").
                    append(fromName).
                    append("\"}").toString();
            // Content that contains "{" or "[" is embedded without quotes, so a JSON object or
            // array is sent as structured content rather than as a quoted string.
            if (content.contains("{") || content.contains("[")) {
                json = new StringBuilder("{\"type\":\"").append(_type).
                        append("_ret\",\"to_client_id\":\"").
                        append(fromId).
                        append("\",\"content\":").
                        append(content).
                        append(",\"to_client_name\":\"").
                        append(fromName).
                        append("\"}").toString();
            }

            StringUtils.log("Rev and Send RET: ", json);
            AppContext.webSocket.send(json);
        }
    }
}
