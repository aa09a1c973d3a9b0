/*
 * Parses a set_wifi message, stores its SSID, password and auth type as preferences, and answers
 * OK through Meta.Ret to the sender. A message without content is ignored and gets no reply.
 */
package com.minotra.sharedme.bean;

import com.minotra.sharedme.AppContext;

import unnamed.StringUtils;

public class ConfigWifiMeta extends Meta {
    public static String TAG_TYPE="set_wifi";

    public ConfigWifiModel content=new ConfigWifiModel();
    public class ConfigWifiModel
    {
        public String ssid;
        public String pwd;
        public String authtype;
    }

    public static void DoProcess(String data,Meta meta) {
        ConfigWifiMeta mt = StringUtils.fromJson(data,ConfigWifiMeta.class);
        if(mt.content!=null)
        {
            AppContext.putStringPref("wifi_ssid",mt.content.ssid);
            AppContext.putStringPref("wifi_pwd",mt.content.pwd );
            AppContext.putStringPref("wifi_authtype",mt.content.authtype );
            Meta.Ret("set_wifi",meta.from_client_id,meta.from_client_name,"OK");
        }
    }
}
