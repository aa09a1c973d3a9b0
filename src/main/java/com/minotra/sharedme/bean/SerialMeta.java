/*
 * Passes pickup and pickdown results from incoming JSON commands to a single registered listener.
 * Meta's handler calls ProcessRevPickupData or ProcessRevPickdownData with the raw message. Each
 * method parses it again into a SerialMeta to read its content and calls the listener with the
 * device id and serial. Only one listener is held; setCallback replaces any earlier one.
 */
package com.minotra.sharedme.bean;

import unnamed.StringUtils;

public class SerialMeta extends Meta {
    public SerialContentMeta content;
    public static String TAG_TYPE = "serial_info";

    public static interface ISerialMetaCallback {
        public void onRevSerialPickupData(String device_uri, long serial);// 服务器发来的取货信息回调

        public void onRevSerialPickdownData(String device_uri, long serial);// 服务器发来的 反馈 信息回调
    }

    public ISerialMetaCallback callback;

    private void firePickup(String device_uri, long serial) {
        if (this.callback != null) {
            callback.onRevSerialPickupData(device_uri, serial);
        }
    }

    private void firePickDown(String device_uri, long serial) {
        if (this.callback != null) {
            callback.onRevSerialPickdownData(device_uri, serial);
        }
    }

    public void setCallback(ISerialMetaCallback callback) {
        this.callback = callback;
    }

    /**
     * Created on the first call to getInstance and kept for the life of the process, so the
     * callback set on it stays in place across messages.
     */
    public static SerialMeta instance;

    public static SerialMeta getInstance() {
        if (instance == null) {
            instance = new SerialMeta();
        }
        return instance;
    }

    /**
     * A message without a content object produces no callback; a missing serial parses as 0.
     */
    public void ProcessRevPickupData(String jsonstring) {
        SerialMeta mSerialMeta = StringUtils.fromJson(jsonstring, SerialMeta.class);
        SerialContentMeta mSerialContentMeta = mSerialMeta.content;

        if (mSerialContentMeta != null) {
            firePickup(mSerialContentMeta.device_id, mSerialContentMeta.serial);
        }
    }

    public void ProcessRevPickdownData(String jsonstring) {
        SerialMeta mSerialMeta = StringUtils.fromJson(jsonstring, SerialMeta.class);
        SerialContentMeta mSerialContentMeta = mSerialMeta.content;

        // When no callback is set, firePickDown drops the data, so pickdown results arriving
        // before setCallback are lost.
        if (mSerialContentMeta != null) {
            firePickDown(mSerialContentMeta.device_id, mSerialContentMeta.serial);
        }

    }
}
