/*
 * Handles an upgrade message by taking the first url from its embedded AdUrls list and handing it
 * to the one registered listener.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import unnamed.StringUtils;

public class AdUpgradeMeta extends Meta {

    public static String TAG_TYPE = "set_ad_upgrade";
    public String url;
    public static AdUpgradeMeta instance;

    public static AdUpgradeMeta getInstance() {
        if (instance == null) {
            instance = new AdUpgradeMeta();
        }
        return instance;
    }

    public static interface IUpgradeCallback {
        void onFireUpgrade(String content);
    }

    public IUpgradeCallback callback;

    /**
     * Empty urls are dropped before reaching the listener.
     */
    private void fireUpgradeCallback(String content) {
        if (TextUtils.isEmpty(content))
            return;

        if (callback != null) {
            this.callback.onFireUpgrade(content);
        }
    }

    public AdUpgradeMeta() {

    }

    public void setCallback(IUpgradeCallback callback) {
        this.callback = callback;
    }

    /**
     * Raw message set by Config and kept after Process runs.
     */
    public String data = null;

    public void Config(String data) {
        this.data = data;
    }

    public String content;

    /**
     * The envelope's content field is itself AdUrls JSON; only urls.get(0) is used, and a missing
     * or empty list sends nothing.
     */
    public void Process() {
        if (TextUtils.isEmpty(data))
            return;

        Gson gson = new Gson();
        SayMeta sayMeta = gson.fromJson(data, SayMeta.class);

        String jsonData = sayMeta.content;

        AdUrls adUrls = StringUtils.fromJson(jsonData, AdUrls.class);
        if (adUrls != null && adUrls.urls != null && adUrls.urls.size() > 0) {
            fireUpgradeCallback(adUrls.urls.get(0).url);
        }
    }
}
