/*
 * Loads, saves and uploads the single AdGoods object held in AppContext.adGoods, which wraps the
 * catalogue data with a status code and message. save writes it as JSON to a primary file and a
 * backup file with the same digested name. It then schedules an upload 3 seconds later through a
 * main-thread Handler. init and the reload methods read the object back, falling back to the
 * backup or to a fresh object. Gson serializes only the instance fields data, success and message,
 * not the static handler or flag.
 */
package com.minotra.sharedme.bean;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.FileBody;
import com.minotra.sharedme.AppContext;

import java.io.File;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.DateUtil;
import unnamed.DigestUtil;

public class AdGoods{

    public static final String TAG = "AdGoodConfig";

    public static int WHAT_SAVETOSERVER = 24672;

    /**
     * Runs on the main thread. Once an upload is handled, removeMessages drops any still-pending
     * upload messages, so saves at 0 s and 1 s give a single upload at 3 s.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ( msg.what == WHAT_SAVETOSERVER) {
                // 执行保存到服务器
                saveToServer();
            }
            mHandler.removeMessages(msg.what);
        }
    };

    /**
     * Set while an upload is in flight, and saveToServer returns at once while it is true. The
     * request callback clears it whether or not the request failed.
     */
    public static boolean is_saving = false;

    public AdGoodData data         = new AdGoodData();

    public int success          = 0;

    public String message       = "";

    public static String getCacheBackupConfig(Context context) {

        String file = getCacheFilenameBack();

        File f = new File(file);

        if ( f.exists() ) {
            return DateUtil.readFile(file);
        }

        return "";
    }
    /**
     * This is the primary cache file; getCacheFilenameBack uses the same digested name under the
     * external storage root.
     */
    public static String getCacheFilename() {
        return AppContext.sdcardDir + "/" + DigestUtil.digest("usb_file_data");
    }

    public static String getCacheFilenameBack() {
        return Environment.getExternalStorageDirectory() + "/" + DigestUtil.digest("usb_file_data");
    }

    public static boolean init(Context context) {

        String name = AdGoods.getCacheFilename();

        File f = new File(name);
        // On first run a default object is saved, so the read below finds a file. save also writes
        // the backup and schedules an upload.
        if ( !f.exists() ) {


            // 首次创建一个默认的类
            AppContext.adGoods = new AdGoods();

            // 并保存到本地...
            AdGoods.save(context);
        }

        String json = DateUtil.readFile(name);

        // An empty primary file falls back to the backup copy.
        if ( TextUtils.isEmpty(json) ) {
            json = getCacheBackupConfig(context);
        }

        try {
            AppContext.adGoods = new Gson().fromJson(json, AdGoods.class);
        } catch (Exception e) {

            // On a parse failure the backup is tried. If that also fails, init returns false and
            // adGoods keeps whatever it held.
            json = getCacheBackupConfig(context);

            try {
                AppContext.adGoods = new Gson().fromJson(json, AdGoods.class);
            } catch (Exception e1) {
                return false;
            }
        }

        if ( AppContext.adGoods != null ) {

            // JSON without "data" leaves data null, so an empty one is put in its place.
            if ( AppContext.adGoods.data == null ) {
                AppContext.adGoods.data = new AdGoodData();
            }

            return true;
        }

        return false;
    }

    public static void reload(Context context) {

        // Acts only when nothing is loaded. It reads the primary file only, and a parse failure
        // leaves adGoods null.
        if ( AppContext.adGoods == null ) {
            String json = DateUtil.readFile(getCacheFilename());
            try {
                AppContext.adGoods = new Gson().fromJson(json, AdGoods.class);

            } catch (Exception e) {
            }
        }
    }

    public static void reloadFromSavedPath(Context context) {

        SparseArray<String> fileList = AdProductMeta.getRes();

        if ( fileList.size() > 0 ) {

            // SparseArray.get(0) looks up key 0, not the first position.
            String json = DateUtil.readFile(fileList.get(0));

            try {
                AppContext.adGoods = new Gson().fromJson(json, AdGoods.class);
            } catch (Exception e) {
                AppContext.adGoods = new AdGoods();

            }
        }

        // After this method, adGoods is never null.
        if ( AppContext.adGoods == null ) {
            AppContext.adGoods = new AdGoods();
        }
    }

    public static void save(Context context) {

        // 需要对应的数据存在
        if ( AppContext.adGoods == null ) {
            return ;
        }

        // 保存到本地数据里面
        String json = new Gson().toJson(AppContext.adGoods);

        if ( TextUtils.isEmpty(json) ) {
            return ;
        }


        json = json.trim();

        // Only text shaped as a JSON object is written; anything else returns before either file
        // is touched.
        if ( ! json.startsWith("{")) {
            return ;
        }

        if ( ! json.endsWith("}")) {
            return ;
        }

        String file = getCacheFilename();

        DateUtil.writeFile(json, file);

        // The primary file path is stored in preferences under the product-urls key.
        AppContext.putStringPref(AdProductMeta.TAG_CACHE_AD_PRODUCT_URLS, file);

        // The upload reads the primary file when it runs, so it sends whatever the latest save
        // wrote there.
        mHandler.sendEmptyMessageDelayed(WHAT_SAVETOSERVER, 3000);

        file = getCacheFilenameBack();

        DateUtil.writeFile(json, file);
    }

    public static void saveToServer() {

        if ( is_saving ) {
            return ;
        }

        // 上传到服务器
        String file = getCacheFilename();

        FileBody fb = new FileBody(new File(file));

        // The body is the primary cache file as it stands on disk, and the device id travels in
        // the URL.
        String url = AppConfig.serverUrl + "device/config&did=" + AppContext.deviceId;

        AsyncHttpRequest httpRequest = new AsyncHttpPost(url);

        httpRequest.setBody(fb);

        is_saving = true;

        AsyncHttpClient.getDefaultInstance().executeJSONObject(httpRequest, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {

                is_saving = false;
            }
        });
    }

    public static void loadFromServer() {

    }
}
