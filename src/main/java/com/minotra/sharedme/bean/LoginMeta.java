/*
 * Sends a "login" message with the device id, client name and room over AppContext.webSocket. A
 * null name becomes "Android Client" and a null room becomes "999". The socket is used without a
 * null check.
 */
package com.minotra.sharedme.bean;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;


public class LoginMeta extends Meta {

    public String device_id;
    public String client_name;
    public String room_id;

    public static void login(String deviceId, String client_name, String room_id) {
        LoginMeta meta = new LoginMeta();
        meta.type = "login";
        meta.client_name = client_name == null ? "Android Client" : client_name;
        meta.room_id = room_id == null ? "999" : room_id;
        meta.device_id = deviceId;
        String strSend = new Gson().toJson(meta);
        AppContext.webSocket.send(strSend);
    }
}
