/*
 * Static form of the flash-ad flow that shares its preference keys with AdFlashMeta. Config stores
 * raw JSON and a changed flag. Process parses that JSON, appends each listed URL to the shared
 * Urls queue and calls DowndataProcess. DowndataProcess works only on the head of the queue. When
 * the download completes, the head is dropped and the saved path is stored under
 * "cache-ad-flash-urls", which getRes and removeRes read. Registered listeners are notified on
 * each progress event.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.sharedme.AppContext;

import java.io.File;

import unnamed.DigestUtil;
import unnamed.StringUtils;

public class AdFlashMeta2 extends Meta {

    public static String TAG_TYPE = "set_ad_flash";
    public String url;
    public String name;
    public String vtype;


    public static void Config(String content) {
        AppContext.putStringPref(AppContext.instance, TAG_TYPE + "_data", content);
        AppContext.putIntPref(TAG_TYPE + "_is_changed", 1);
    }

    /**
     * Download queue keyed by ascending ints; the head sits at index 0.
     */
    public static SparseArray<String> Urls = new SparseArray<String>();

    /**
     * Static listeners keyed by download code; a second registration under the same code replaces
     * the first.
     */
    public static SparseArray<IDownloadCallback> callback = new SparseArray<IDownloadCallback>();

    public void setDownloadCallback(int downloadCode, IDownloadCallback callback1) {
        callback.put(downloadCode, callback1);
    }

    /**
     * Deletes the file at the stored path and then clears the stored path.
     */
    public static void removeRes() {
        final String file_key = "cache-ad-flash-urls";

        {
            String path = AppContext.getStringPref(file_key);

            File ifile = new File(path);
            if (ifile.exists()) {
                ifile.delete();
            }
        }
        AppContext.putStringPref(file_key, "");
    }

    /**
     * Builds a new array on each call, holding the stored path at key 0.
     */
    public static SparseArray<String> getRes() {
        final String file_key = "cache-ad-flash-urls";
        SparseArray<String> _urls = new SparseArray<>();
        String path = AppContext.getStringPref(file_key);
        _urls.append(0, path);

        return _urls;
    }

    public static boolean isChanged() {
        return AppContext.getIntPref(TAG_TYPE + "_is_changed") == 1;
    }

    public static void Process() {
        if (isChanged() == false) {
            return;
        }

        String data = AppContext.getStringPref(TAG_TYPE + "_data");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The flag is cleared before parsing, so the same content is not queued twice.
        AppContext.putIntPref(TAG_TYPE + "_is_changed", 0);
        SayMeta sayMeta = StringUtils.fromJson(data, SayMeta.class);
        AdFlashs flashs = StringUtils.fromJson(sayMeta.content, AdFlashs.class);

        // New URLs get keys after the last key: with an empty list, three URLs get keys 1, 2
        // and 3.
        int start_index = Urls.size() == 0 ? 0 : Urls.keyAt(Urls.size() - 1);
        for (AdFlash data1 : flashs.urls) {
            start_index ++;
            Urls.append(start_index, data1.url);
        }

       // Only the head URL is started here.
       DowndataProcess();
    }

    /**
     * Handles only the head URL, the one with the lowest key. The local name is the digest of the
     * URL plus everything from its last ".": ".../a.mp4" becomes "<digest>.mp4". An existing file
     * is recorded without downloading. An empty queue does nothing.
     */
    public static void DowndataProcess() {

        if (Urls.size() == 0) {
            return;
        }

        String downloadUrl = Urls.valueAt(0);
        String fileNamePrefix = downloadUrl.substring(downloadUrl.lastIndexOf("."));

        final String filePath = AppContext.sdcardDir + "/" + DigestUtil.digest(downloadUrl) + fileNamePrefix;

        // An existing file is recorded as the current path and dropped from the queue without any
        // request being made.
        if ((new File(filePath)).exists()) {
            Urls.removeAt(0);
            AppContext.putStringPref("cache-ad-flash-urls", filePath);
            return;
        }

        AsyncHttpGet request = new AsyncHttpGet(downloadUrl);
        AsyncHttpClient.getDefaultInstance().executeFile(request, filePath, new AsyncHttpClient.FileCallback() {
            @Override
            public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                {
                    FireDownloadCallback(downloaded, total);
                }

                super.onProgress(response, downloaded, total);
            }

            @Override
            public void onCompleted(Exception ex, AsyncHttpResponse response, File result) {

                // On failure the head stays queued and no path is stored.
                if (ex != null) {
                    return;
                }

                String path = result.getAbsoluteFile().toString();
                // Drops the finished head, which is the entry with the lowest key.
                Urls.removeAt(0);

                AppContext.putStringPref("cache-ad-flash-urls", path);
            }
        });
    }

    /**
     * For each non-null listener, sends onProgress(0) and also calls onComplated once progress has
     * reached total. For example, 1000 of 1000 bytes counts as complete.
     */
    public static void FireDownloadCallback(long progress, long total) {
        if (callback == null) {
            return;
        }
        final int size = callback.size();
        for (int i = 0; i < size; i++) {
            IDownloadCallback callback1 = callback.valueAt(i);
            if (callback1 != null) {
                callback1.onProgress(0);
                if (progress >= total) {
                    callback1.onComplated();
                }
            }
        }
    }

    public interface IDownloadCallback {
        void onComplated();
        void onError(Throwable ex, String result);
        void onProgress(int percent);
    }

}
