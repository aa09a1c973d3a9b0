/*
 * Answers a device-info request over the WebSocket. SendDeviceData() sends a "device_info_ret"
 * message back to the requester's client id, and does nothing when no socket is open.
 */
package com.minotra.sharedme.bean;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;


public class DeviceMeta extends Meta {
    public static String TAG_TYPE = "device_info";
    public static void SendDeviceData(Meta meta) {
        if(AppContext.webSocket == null) {
            return;
        }
        DeviceMeta deviceMeta = new DeviceMeta();
        deviceMeta.type = TAG_TYPE + "_ret";
        deviceMeta.to_client_id = meta.from_client_id;
        // The content is a hand-built JSON string holding the device id and version code, sent as
        // a string field inside the outer JSON.
        deviceMeta.content = new StringBuilder("{ \"device_id\": \"").append(AppContext.deviceId)
                .append("\", \"version\" : \"").append(AppContext.instance.getVersionCode()).append("\"}")
                .toString();
        String strSend = new Gson().toJson(deviceMeta);
        AppContext.webSocket.send(strSend);
    }

    public String content;
    public String device_id;
    public String version;

    /**
     * 返回自身数据
     */
    private String retDeviceData() {
        // Fills the top-level device_id and version fields instead of content, so the output has a
        // different shape from SendDeviceData().
        this.type = TAG_TYPE + "_ret";
        to_client_id = from_client_id;
        device_id = AppContext.deviceId;
        version = AppContext.instance.getVersionCode();

        return new Gson().toJson(this);
    }
}
