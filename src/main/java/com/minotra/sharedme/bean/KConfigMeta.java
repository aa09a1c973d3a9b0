/*
 * Handles a configuration message for this device and acknowledges it over the WebSocket. Rev()
 * parses msg as KConfigModel and compares the device id, taken from meta.type minus its first
 * character, with AppContext.deviceId. A match updates room id, USER_MOBILE and DEVICE_NAME from
 * non-empty fields, starts FlashActivity when start is 1, and replies "OK". Otherwise, or on any
 * exception, it replies "ERROR".
 */
package com.minotra.sharedme.bean;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minotra.padshow.activity.FlashActivity;
import com.minotra.sharedme.AppContext;


public class KConfigMeta extends Meta {

    public static KConfigMeta instance;

    public String data;
    public String version;
    public Meta meta = null;
    public String RET = null;
    public String content;
    public String device_id;

    public static KConfigMeta getInstance() {
        if(instance == null) instance = new KConfigMeta();
        return instance;
    }

    public void Rev(String msg, Meta meta) {
        data = msg;
        this.meta = meta;

        try {
            KConfigModel model = (new Gson()).fromJson(msg, KConfigModel.class);
            // For a type "K77", device_id is "77" and the reply type is "RK77".
            device_id = meta.type.substring(1);

            if(device_id.equalsIgnoreCase(AppContext.deviceId)) {

                // Empty domain or name values skip their update, so earlier settings persist.
                if(!TextUtils.isEmpty(model.content.domain)) {
                    AppContext.setRoomId(model.content.domain);
                    AppContext.putStringPref("USER_MOBILE", model.content.domain);
                }

                if(!TextUtils.isEmpty(model.content.name)) {
                    AppContext.putStringPref("DEVICE_NAME", model.content.name);
                }

                if(model.content.start == 1) {
                    Intent intent = new Intent(AppContext.instance, FlashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.instance.startActivity(intent);
                }
                SendData("R" + meta.type, meta, "OK");
            } else {
                SendData("R" + meta.type, meta, "ERROR");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SendData("R"+meta.type, meta, "ERROR");
        }
    }

    /**
     * Does nothing for null. It serializes the object with Gson and delegates; plain String
     * arguments pick the String overload and are not re-quoted.
     */
    public static void SendData(String newType, Meta mRawData, Object mObject) {
        if(mObject == null) {
            return;
        }
        String strObject = new Gson().toJson(mObject);
        SendData(newType, mRawData, strObject);
    }


    /**
     * Skips sending without a socket or an original meta. The SayMeta reply goes back to the
     * requester's from_client_id.
     */
    public static void SendData(String newType, Meta mRawData, String mStrContent) {
        if(AppContext.webSocket == null) {
            return;
        }
        if(mRawData == null) {
            return;
        }
        SayMeta mMeta = new SayMeta();
        mMeta.type = newType;
        mMeta.to_client_id = mRawData.from_client_id;
        mMeta.content = mStrContent;
        String strSend = new Gson().toJson(mMeta);
        AppContext.webSocket.send(strSend);
    }

    public class KConfigModel extends Meta {
        public KConfigContent content;
    }

    public class KConfigContent {
        public String domain;
        public String name;
        public int start;
    }
}
