/*
 * Handles a remote "set_ad_preference" command. Config records the requesting Meta, then DoProcess
 * unpacks an AdPreference from the message, saves it, and queues an OK or ERROR message on the
 * handler one second later. The handler replies to the sender through Ret with a small JSON status
 * carrying the device id. Config must run before the handler fires, or no reply is sent.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;


public class AdPreferencesMeta extends Meta {
    public static String TAG_TYPE = "set_ad_preference";
    public String TAG = AdPreferencesMeta.class.getSimpleName();
    public Meta meta;

    public String name;
    public String url;

    public boolean isDownloading = false;

    public static AdPreferencesMeta instance;
    public static AdPreferencesMeta getInstance() {
        if (instance == null) {
            instance = new AdPreferencesMeta();
        }

        return instance;
    }


    public final int WHAT_DOWNLOAD = 5768;
    public final int WHAT_DOWNLOAD_OK = 5769;
    public final int WHAT_DOWNLOAD_ERROR = 5776;
    public final int WHAT_DOWNLOAD_STATUS = 5777;

    /**
     * Static, so registrations are shared by every instance and keyed by caller id; putting the
     * same id again replaces the earlier callback.
     */
    public static SparseArray<IAdPreferenceCallback> callback = new SparseArray<IAdPreferenceCallback>();
    public interface IAdPreferenceCallback {
        void onError(Throwable error, String content);
        void onComplated();
    }

    public void setDownloadCallback(int id, IAdPreferenceCallback cb) {
        callback.put(id, cb);
    }

    /**
     * Queues an OK reply two seconds later, then calls onComplated on each registered callback,
     * skipping null entries.
     */
    private void FireDownloadCallback(long download, long total) {
        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_OK, 2000);
        if (callback == null) return;

        int l = callback.size();
        for (int i = 0; i < l; i++) {
            AdPreferencesMeta.IAdPreferenceCallback cb = callback.valueAt(i);
            if (cb == null)
                continue;
            cb.onComplated();
        }
    }

    private void FireErrorCallback() {
        if (callback == null) return;

        int l = callback.size();
        for (int i = 0; i < l; i++) {
            AdPreferencesMeta.IAdPreferenceCallback cb = callback.valueAt(i);
            if (cb == null)
                continue;
            cb.onError(null, "未能成功");
        }
    }

    /**
     *  content: {"deivce_id":"device_id_xxxxxxxxxxxx","status":"OK"}
     */
    private void SendCompletedStatus() {
        if (meta == null) return;
        final String type = TAG_TYPE;
        Ret(type, meta.from_client_id, meta.from_client_id, "{\"deivce_id\":\"" + AppContext.deviceId + "\",\"status\":\"OK\"}");
    }

    private void SendErrorStatus() {
        if (meta == null) return;
        final String type = TAG_TYPE;
        Ret(type, meta.from_client_id, meta.from_client_id, "{\"deivce_id\":\"" + AppContext.deviceId + "\",\"status\":\"ERROR\"}");
    }



    public AdPreferencesMeta() {}

    public void Config(String data, Meta meta) {
        this.meta = meta;
    }

    /**
     * data is JSON for a SayMeta whose content field is itself a JSON string of an AdPreference,
     * so it is parsed twice. Gson returns null for null or empty content, which takes the error
     * path, as does any parse or save exception.
     */
    public void DoProcess(String data) {
        if (TextUtils.isEmpty(data))
            return;

        try {
            SayMeta say = new Gson().fromJson(data, SayMeta.class);
            String content = say.content;
            AdPreference o = new Gson().fromJson(content, AdPreference.class);
            if (o != null) {
                o.save();
                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_OK, 1000);
            } else {
                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_ERROR, 1000);
            }

        } catch (Exception ex) {
	        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_ERROR, 1000);
            ex.printStackTrace();
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * instance must be created on a thread with a Looper, such as the main thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_DOWNLOAD_OK:{
                    // Drops further queued messages of the same kind, so results queued close
                    // together produce a single reply.
                    handler.removeMessages(msg.what);
                    SendCompletedStatus();
                }
                break;
                case WHAT_DOWNLOAD_ERROR:{
                    handler.removeMessages(msg.what);
                    SendErrorStatus();
                }
                break;
            }
        };
    };
}
