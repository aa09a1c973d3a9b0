/*
 * Sends a "logout" message for a client name and room over AppContext.webSocket, and logs the JSON
 * first. Null values default to "Android Client" and "999", and the socket must already exist.
 */
package com.minotra.sharedme.bean;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;

import unnamed.StringUtils;

public class LogoutMeta extends Meta {
    public String client_name;
    public String room_id;

    public static void logout(String client_name, String room_id) {
        LogoutMeta meta = new LogoutMeta();
        meta.type = "logout";
        meta.client_name = client_name == null ? "Android Client" : client_name;
        meta.room_id = room_id == null ? "999" : room_id;
        String strSend = new Gson().toJson(meta);
        StringUtils.log("send: ", strSend);
        AppContext.webSocket.send(strSend);
    }
}
