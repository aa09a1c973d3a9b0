/*
 * Holds an ad tip message and, when processed, hands its content text to the one registered
 * listener.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

public class AdTipMeta extends Meta {
    public static String TAG_TYPE = "ad_tip";
    public String url;
    public static AdTipMeta instance;

    public static AdTipMeta getInstance() {
        if (instance == null) {
            instance = new AdTipMeta();
        }
        return instance;
    }

    public static interface ITipCallback {
        void onFireTip(String content);
    }

    public ITipCallback callback;

    /**
     * Empty content is dropped, so the listener only sees non-empty text.
     */
    private void fireTipCallback(String content) {
        if (TextUtils.isEmpty(content))
            return;

        if (callback != null) {
            this.callback.onFireTip(content);
        }
    }

    public AdTipMeta() {

    }

    public void setCallback(ITipCallback callback) {
        this.callback = callback;
    }

    /**
     * Raw message JSON set by Config; Process leaves it in place, so each call fires again.
     */
    public String data = null;

    public void Config(String data) {
        this.data = data;
    }

    /**
     * Parses the envelope and forwards its content field; nothing happens before Config supplies
     * data.
     */
    public void Process() {
        if (TextUtils.isEmpty(data))
            return;

        Gson gson = new Gson();
        SayMeta sayMeta = gson.fromJson(data, SayMeta.class);

        String jsonData = sayMeta.content;

        fireTipCallback(jsonData);
    }
}
