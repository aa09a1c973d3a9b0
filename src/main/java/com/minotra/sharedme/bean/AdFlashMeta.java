/*
 * Takes a flash-ad configuration as JSON, queues each listed video that is not yet complete on
 * disk, and downloads the queued videos one at a time from a Handler polling loop. Config stores
 * the raw content and a changed flag in preferences and keeps the requesting Meta. Process later
 * reads that content back, clears the flag, records any finished file as the current ad path, and
 * starts the loop. The handler picks an unfinished model and downloads it with AsyncHttpClient. A
 * successful save becomes the stored ad path through saveAdFlashUrl. Progress, completion and
 * errors go to the registered IDownloadCallback listeners and, as status JSON, back to the
 * requesting client through Meta.Ret.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.util.HashMap;

import unnamed.StringUtils;

public class AdFlashMeta extends Meta {

    public static String TAG_TYPE = "set_ad_flash";
    public static AdFlashMeta instance;
    /**
     * Static, so it is shared by every instance; registering again under the same download code
     * replaces that listener.
     */
    public static SparseArray<IDownloadCallback> callback = new SparseArray<IDownloadCallback>();

    public String url;
    public String name;
    public String vtype;

    public static final String TAG_CACHE_AD_FLASH_URLS = "cache-ad-flash-urls";
    /**
     * In-memory copy of the stored path; null means the preference has not been read yet.
     */
    public static String filename_cache_ad_flash_urls = null;
    public static SparseArray<String> cache_ad_flash_urls= new SparseArray<>();

    public static String getAdFlashUrl(){
        return getRes().get(0);
    }

    /**
     * Reads the preference only on the first call and reuses the cached value after that.
     * saveAdFlashUrl keeps that value current. Returns the shared static array, with the path at
     * key 0.
     */
    public static SparseArray<String> getRes() {
        if (filename_cache_ad_flash_urls == null) {
            filename_cache_ad_flash_urls = AppContext.getStringPref(TAG_CACHE_AD_FLASH_URLS);
        }
        cache_ad_flash_urls.put(0,filename_cache_ad_flash_urls);
        return cache_ad_flash_urls;
    }

    /**
     * Deletes the file at the current path, then clears the stored path in both the preference and
     * the cache.
     */
    public static void removeRes() {
        {
            File ifile = new File(getAdFlashUrl());
            if (ifile.exists()) {
                ifile.delete();
            }
        }
        saveAdFlashUrl("");
    }

    /**
     * Writes the preference and the cache together, so getRes returns the new path without reading
     * preferences again.
     */
    public static void saveAdFlashUrl(String filename){
        AppContext.putStringPref(TAG_CACHE_AD_FLASH_URLS, filename);
        filename_cache_ad_flash_urls = filename;
    }

    public static AdFlashMeta getInstance(){
        if (instance == null) {
            instance = new AdFlashMeta();
        }
        return instance;
    }

    /**
     * Keyed by fileMd5Key, so a file listed twice is queued once. Finished entries stay in the
     * map, and DowndataProcess skips them.
     */
    public HashMap<String, AdVideoUrlModel> adVideoUrlModelHashMap = new HashMap<>();
    /**
     * True while a transfer is running; the polling loop starts no new transfer until it is
     * cleared.
     */
    public boolean isDownloading = false;

    /**
     * Only stores the content; nothing is parsed or downloaded until Process runs. The Meta is
     * kept as the target of status replies.
     */
    public void Config(String content, Meta meta) {
        AppContext.putStringPref(AppContext.instance, TAG_TYPE + "_data", content);
        AppContext.putIntPref(TAG_TYPE + "_is_changed", 1);
        this.meta = meta;
    }

    public Meta meta;

    public void setDownloadCallback(int downloadCode, IDownloadCallback callback1) {
        callback.put(downloadCode, callback1);
    }

    public String TAG  = "AdFlashMeta";

    public void Process() {
        if (isChanged() == false) {
            return;
        }

        // The stored text is a SayMeta, and its content field holds a second JSON document for
        // AdFlashs.
        String data = AppContext.getStringPref(TAG_TYPE + "_data");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The flag is cleared before parsing, so the same content is not processed a second time.
        AppContext.putIntPref(TAG_TYPE + "_is_changed", 0);
        SayMeta sayMeta = StringUtils.fromJson(data, SayMeta.class);
        AdFlashs flashs = StringUtils.fromJson(sayMeta.content, AdFlashs.class);

        for (AdFlash data1 : flashs.urls) {
            AdVideoUrlModel adVideoUrlModel = AdVideoUrlModel.getAdVideoUrlModel(data1.url);
            if ( adVideoUrlModel == null) {
                continue;
            }

            // An already finished file becomes the current ad path at once and is reported as
            // complete. If several are finished, the last one in the list wins.
            if (adVideoUrlModel.isDone()) {
                saveAdFlashUrl(adVideoUrlModel.fileName);
                FireDownloadCallback(100, 100);
                continue;
            }


            if (!adVideoUrlModelHashMap.containsKey(adVideoUrlModel.fileMd5Key)) {
                adVideoUrlModelHashMap.put(adVideoUrlModel.fileMd5Key, adVideoUrlModel);
            }

        }

        // The loop starts even when nothing was queued. In that case DowndataProcess finds no
        // model and polling continues about every two seconds.
        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 1000);

    }

    public AdVideoUrlModel curAdVideoUrlModel;

    /**
     * The distinct what codes dispatched by the handler below.
     */
    public final int WHAT_DOWNLOAD = 5768;
    public final int WHAT_DOWNLOAD_OK = 5769;
    public final int WHAT_DOWNLOAD_ERROR = 5776;
    public final int WHAT_DOWNLOAD_STATUS = 5777;

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // For the OK and ERROR codes, pending copies of the same code are removed first.
            // Several reports sent within two seconds therefore produce a single reply.
            if (msg.what == WHAT_DOWNLOAD_OK) {
                handler.removeMessages(msg.what);
                SendDownloadCompletedStatus();
                return;
            }
            else if (msg.what == WHAT_DOWNLOAD_ERROR) {
                handler.removeMessages(msg.what);
                SendDownloadErrorStatus();
                return;
            } else if (msg.what == WHAT_DOWNLOAD_STATUS) {
                // Repeats the last progress value held in per.
                SendDownloadingStatus(per + "");
                return;
            }
            // Any other code is a poll. Pending polls are dropped so that this branch queues just
            // one new poll.
            if (handler.hasMessages(WHAT_DOWNLOAD)) {
                handler.removeMessages(WHAT_DOWNLOAD);
            }

            // During a transfer the loop only checks again each second. Otherwise it tries to
            // start the next download and queues another poll five seconds out.
            if (isDownloading) {
                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 1000);
            } else {
                DowndataProcess();
                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 5000);
            }
        }

    };

    /**
     * Chooses the first model, in HashMap iteration order, that is neither flagged done nor
     * isDone. That order is unspecified, so queued files start in no fixed order.
     */
    private void DowndataProcess() {
        {
            curAdVideoUrlModel = null;
            for (String key : adVideoUrlModelHashMap.keySet()) {
                AdVideoUrlModel model = adVideoUrlModelHashMap.get(key);
                if (model != null && !model.done && !model.isDone()) {
                    curAdVideoUrlModel = model;
                    break;
                }
            }
        }

        if (curAdVideoUrlModel == null) {

            // With nothing to download, pending polls are replaced by one poll two seconds out. It
            // fires before the five-second poll the handler adds afterwards and removes that one.
            if (handler.hasMessages(WHAT_DOWNLOAD)) {
                handler.removeMessages(WHAT_DOWNLOAD);
            }

            handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 2000);
            return;
        }

        if (curAdVideoUrlModel.isDone()) {
            FireDownloadCallback(100, 100);
            return;
        }

        // Set before the request is issued, so polls that arrive during the transfer start no
        // second download.
        this.isDownloading = true;

        AsyncHttpGet request = new AsyncHttpGet(curAdVideoUrlModel.url);
        AsyncHttpClient.getDefaultInstance().executeFile(request, curAdVideoUrlModel.fileName_tmp, new AsyncHttpClient.FileCallback() {
            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                {

                    if (curAdVideoUrlModel != null) {

                        // When total is not positive, per holds the raw byte count. Otherwise it
                        // holds a whole percentage: 250 of 1000 bytes gives 25000 / 1000.0 = 25.
                        per = downloaded;
                        if (total > 0) {
                            per = (int) ((downloaded * 100) / (total * 100 * 0.01));
                        }
                        FireProgressCallback(per);
                        SendDownloadingStatus(per + "");
                    }
                }

                super.onProgress(response, downloaded, total);
            }

            @Override
            public void onCompleted(Exception ex, AsyncHttpResponse response, File result) {

                // A null result counts as a failed attempt. The model is retried one second later
                // while getRedo_count is below 10. Once it reaches 10, the model leaves the queue
                // and the error is reported.
                if (result == null) {
                    {
                        if (curAdVideoUrlModel != null) {
                            curAdVideoUrlModel.addRedo();
                        }
                        if (curAdVideoUrlModel.getRedo_count() < 10) {
                            isDownloading = false;
                            handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 1000);
                        } else {
                            adVideoUrlModelHashMap.remove(curAdVideoUrlModel.fileMd5Key);
                            isDownloading = false;
                            FireErrorCallback();
                        }
                    }

                    return;
                }

                // The path is recorded and completion reported only when save2File succeeds;
                // otherwise the entry leaves the queue and the error is reported.
                if (curAdVideoUrlModel.save2File()) {
                    saveAdFlashUrl(curAdVideoUrlModel.fileName);
                    FireDownloadCallback(100, 100);
                    // Clearing the flag lets the poll one second later start the next queued
                    // model.
                    isDownloading =false;
                    {
                        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 1000);
                        SendDownloadingStatus(per + "");
                    }
                } else {
                    adVideoUrlModelHashMap.remove(curAdVideoUrlModel.fileMd5Key);
                    isDownloading = false;
                    FireErrorCallback();
                }
            }
        });
    }

    public boolean isChanged() {
        return AppContext.getIntPref(TAG_TYPE + "_is_changed") == 1;
    }

    /**
     * Schedules the OK status reply two seconds later through the handler, then calls onComplated
     * on each non-null listener right away.
     */
    private void FireDownloadCallback(long progress, long total) {

        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_OK, 2000);

        if (callback == null) {
            return;
        }
        final int size = callback.size();
        for (int i = 0; i < size; i++) {
            IDownloadCallback callback1 = callback.valueAt(i);
            if (callback1 != null) {
                callback1.onComplated();
            }
        }
    }

    /**
     * Like FireDownloadCallback, but it schedules the ERROR reply and passes a fixed message with
     * no Throwable.
     */
    private void FireErrorCallback() {

        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_ERROR, 2000);

        if (callback == null) {
            return;
        }
        final int size = callback.size();
        for (int i = 0; i < size; i++) {
            IDownloadCallback callback1 = callback.valueAt(i);
            if (callback1 != null) {

                callback1.onError(null, "默认视频更新失败");
            }
        }
    }

    /**
     * Last progress value, written by the download callback and read when sending status replies.
     */
    public long per = 0;
    private void FireProgressCallback(long offset) {
        if (callback == null) {
            return;
        }
        final int size = callback.size();
        for (int i = 0; i < size; i++) {
            IDownloadCallback callback1 = callback.valueAt(i);
            if (callback1 != null) {
                callback1.onProgress(offset);
            }
        }
    }

    public void ProcessDemo(String content) {
    }

    public interface IDownloadCallback {
        void onComplated();
        void onError(Throwable ex, String result);
        void onProgress(long percent);
    }

    /**
     * Appends "%" when it is missing, so "25" is sent as "25%". The JSON carries the device id and
     * the status, and from_client_id is passed for both of Meta.Ret's id arguments.
     */
    private void SendDownloadingStatus(String status) {

        if (meta == null) {
            return;
        }
        if (status == null) return;
        if (!status.contains("%")) {
            status += "%";
        }
        Meta.Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id, "{\"deivce_id\":\"" + AppContext.deviceId + "\",\"status\":\"" + status + "\"}");

    }

    /**
     * Sends the fixed status "ERROR"; it does nothing when no requesting Meta is kept.
     */
    private void SendDownloadErrorStatus() {
        if (meta == null) {
            return;
        }
        Meta.Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id, "{\"deivce_id\":\"" + AppContext.deviceId + "\",\"status\":\"" + "ERROR" + "\"}");
    }

    /**
     * Sends the fixed status "OK"; it does nothing when no requesting Meta is kept.
     */
    private void SendDownloadCompletedStatus() {

        if (meta == null) {
            return;
        }
        Meta.Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id, "{\"deivce_id\":\"" + AppContext.deviceId + "\",\"status\":\"" + "OK" + "\"}");
    }

}
