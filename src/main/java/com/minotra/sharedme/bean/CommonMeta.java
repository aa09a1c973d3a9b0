/*
 * Sends a reply to the client that sent a message, as JSON over the app's shared WebSocket.
 */
package com.minotra.sharedme.bean;

import com.google.gson.Gson;
import com.koushikdutta.async.http.WebSocket;
import com.minotra.sharedme.AppContext;


public class CommonMeta extends Meta {
	public String device_id;
	public String version;
	public String content;

	public static void SendData(String type, Meta frommeta, String content) {
		// With no connection the message is dropped without error.
		if (AppContext.webSocket == null)
			return;
		CommonMeta meta = new CommonMeta();
		meta.type = type;
		meta.to_client_id = frommeta.from_client_id;
		meta.content = content;

		Gson gjs = new Gson();
		String meta_json = gjs.toJson(meta);

		WebSocket conn = AppContext.webSocket;
		conn.send(meta_json);
	}

	public static void SendData(String type, Meta frommeta, Object obj2json) {
		if (obj2json == null)
			return;
		Gson gjs = new Gson();
		String json = gjs.toJson(obj2json);
		// The object becomes a JSON string placed in content, so it travels as text nested inside
		// the outer JSON.
		SendData(type, frommeta, json);
	}
}
