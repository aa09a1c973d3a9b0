/*
 * Keeps a queue of product-data URLs from a set_ad_products message, downloads them one at a time
 * and merges each JSON result into the shared AppContext.adGoods, then saves it. Config stores the
 * raw message and raises a change flag. Process consumes the flag, appends the URLs to the static
 * Urls queue and calls DowndataProcess. Its completion callback applies the result, may start a
 * serial reset exchange in weight mode, notifies the registered download listeners and posts a
 * message that queues media downloads through AdVideo. needSaved and the file-listing helpers
 * decide which cached files are still referenced.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.DateUtil;
import unnamed.DigestUtil;
import unnamed.StringUtils;

//商品地址包
public class AdProductMeta extends Meta {
    /**
     * Preference key holding one cached file path: getRes returns it, removeRes deletes that file
     * and blanks the key, and needSaved keeps any file at exactly that path.
     */
    public static String TAG_CACHE_AD_PRODUCT_URLS = "cache-ad-product-urls";
    public String url;
    public static String TAG_TYPE = "set_ad_products";
    /**
     * Message code the handler answers by calling doDownloadVideoData; it is posted one second
     * after each finished download.
     */
    public static final int WHAT_ADDURL_TO_LOADING = 60000;
    /**
     * Download queue keyed by increasing integers; the entry at index 0, with the smallest key, is
     * the next URL fetched, and new URLs get keys above the current largest one.
     */
    public static SparseArray<String> Urls = new SparseArray<String>();

    /**
     * Message code posted 100 ms after a merged download is saved; the handler only drops pending
     * copies of it.
     */
    public static final int WHAT_RESET_WEIGHT = 34305;

    /**
     * Decides whether a cached file is still wanted. The file name is checked for the digest of
     * the good's video URL, play image, image and QR image. The full path is then compared,
     * ignoring case, with the cached-path preference (true at once) and the flash ad URL. Any
     * other file is kept only if it was modified less than 1471228928 ms before now; a missing
     * file reports lastModified 0 and so fails that test.
     */
    public static boolean needSaved(File f, AdGood good) {
        boolean res = false;
        if (!TextUtils.isEmpty(good.getVideoUrl())) {
            String t = good.getVideoUrl();
            String tt = DigestUtil.digest(t);
            if (f.getName().contains(tt)) {
                StringUtils.log("config file OK: " , t);
                res = true;
            }
        }

        if (!TextUtils.isEmpty(good.getPlayImage())) {
            String t = good.getPlayImage();
            String tt = DigestUtil.digest(t);
            if (f.getName().contains(tt)) {
                StringUtils.log("config file OK: " , t);
                res = true;
            }
        }

        if (!TextUtils.isEmpty(good.image)) {
            String t = good.image;
            String tt = DigestUtil.digest(t);
            if (f.getName().contains(tt)) {
                StringUtils.log("config file OK: " , t);
                res = true;
            }
        }

        if (!TextUtils.isEmpty(good.qrimg)) {
            String t = good.qrimg;
            String tt = DigestUtil.digest(t);
            if (f.getName().contains(tt)) {
                StringUtils.log("config file OK: " , t);
                res = true;
            }
        }


        String t = AppContext.getStringPref(TAG_CACHE_AD_PRODUCT_URLS);
        if (f.getPath().equalsIgnoreCase(t)) {
            return true;
        }
        t = AdFlashMeta.getAdFlashUrl();
        if (f.getPath().equalsIgnoreCase(t)) {
            StringUtils.log("config file OK: " , t);
            res = true;
        }

        if (res == false)
        {
            //最近修改过的文件保留
            Date d = new Date();
            // Age in milliseconds; a file stamped in the future gives a negative age and is
            // therefore kept.
            long gtime = d.getTime() - f.lastModified();
            if (gtime < 1471228928L) {
                StringUtils.log("config file 180day: " , t);
                res = true;
            }
        }

        return res;
    }


    /**
     * Sorts in place, oldest lastModified first; equal times compare as 0, and Collections.sort is
     * stable, so such files keep their listing order.
     */
    private static void sort(List<File> list){
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if(f1.lastModified()<f2.lastModified()){
                    return -1;
                }else if(f1.lastModified()==f2.lastModified()){
                    return 0;
                }else{
                    return 1;
                }
            }});
    }
    /**
     * Walks the tree recursively and appends every plain file to the given list, which is also
     * returned. A path that is not a directory, or cannot be listed, leaves the list unchanged.
     */
    public static List<File> getFiles(String realpath, List<File> files ) {
        File realFile = new File(realpath);
        if (realFile.isDirectory()) {
            File[] subfiles = realFile.listFiles();
            if (subfiles == null) {
                return files;
            }
            for (File file : subfiles) {
                if (file.isDirectory()) {
                    getFiles(file.getAbsolutePath(), files);
                } else {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * Collects every file under path, recursing into subdirectories, and returns them oldest
     * first; the list is never null, and an empty one is returned as is.
     */
    public static List<File> listFileSortByModifyTime(String path){
        List<File> list= getFiles(path, new ArrayList<File>());
        if(list!=null && list.size()>0){
            sort(list);
        }

        return list;
    }


    /**
     * Stores the raw message and sets the change flag to 1; nothing is parsed until Process runs,
     * and a second Config before that replaces the first payload.
     */
    public static void Config(String content) {
        AppContext.putStringPref(AppContext.instance, TAG_TYPE+"_data", content);
        AppContext.putIntPref(TAG_TYPE+"_is_changed", 1);
    }

    /**
     * True only while a stored payload has not yet been consumed by Process, which resets the flag
     * to 0.
     */
    public static boolean isChanged() {
        return  AppContext.getIntPref(TAG_TYPE+"_is_changed") == 1;
    }

    /**
     * Non-null while a reset exchange is running; sendResetCommand does nothing until
     * endResetCommand clears it.
     */
    public static SerialCmdWrapper serialCmdWrapper;
    /**
     * Detaches the callback and drops the wrapper, which lets the next sendResetCommand start a
     * new exchange.
     */
    public static void endResetCommand() {
        if (serialCmdWrapper != null) {
            serialCmdWrapper.clearCallback();
        }
        serialCmdWrapper = null;
    }
    /**
     * Each error shows a toast and spends one attempt, resending CLEALL while attempts remain; a
     * result sets dsnReceived and ends the exchange. From 3, errors leave 2 and 1 with a resend
     * each, and 0 ends it, so at most three sends go out.
     */
    public static SerialCmdWrapper.ISerialCmdWrapperCallback iSerialCmdWrapperCallback =new SerialCmdWrapper.ISerialCmdWrapperCallback() {
        @Override
        public void onError(String msg) {
            AppContext.showToast(msg);
            count_reset_send --;
            if (count_reset_send > 0) {
                if (serialCmdWrapper != null) {
                    serialCmdWrapper.sendCLEALL();
                }
            } else {
                endResetCommand();
            }
        }

        @Override
        public void onResult(String msg) {
            AppContext.instance.dsnReceived = true;
            endResetCommand();
        }
    };

    /**
     * In weight model only, writes one DISWTH command per product to the serial port: hub 2 and
     * the first product give DISWTH2C01. Each write is followed by a one-second sleep on the
     * calling thread, so ten products block it for about ten seconds. An interrupt just moves on
     * to the next product.
     */
    public static void resetWeight() {
        if (AppContext.adGoods.data.config.isWeightModel() == false) {
            return;
        }

        int count_have = AppContext.adGoods.data.products.size();

        for (int i = 0 ; i < count_have; ++ i) {
            // Two-digit slot: i=0 gives "01", and i=9 gives "010", trimmed to "10"; only one
            // leading character is ever removed.
            String si = "0" + (i + 1);
            if (si.length() > 2) {
                si = si.substring(1);
            }

            String cmd = String.format("DISWTH%dC%s", AppContext.adGoods.data.config.hub, si);

             AppContext.instance.writeSerial(cmd);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }


    /**
     * Attempts left in the current reset exchange; set to 3 by sendResetCommand and counted down
     * by onError.
     */
    public static int count_reset_send = 3;
    /**
     * Starts one CLEALL exchange with a fresh budget of 3 attempts, unless one is already running.
     */
    public static void sendResetCommand() {

        if (serialCmdWrapper != null) {
            return;
        }

        count_reset_send = 3;
        serialCmdWrapper = new SerialCmdWrapper();
        serialCmdWrapper.setCallback(iSerialCmdWrapperCallback);
        serialCmdWrapper.sendCLEALL();
    }

    //<editor-fold desc="Down data">
    public static Handler handler = new Handler()
	{
		// Runs on the Looper of the thread that created this static handler, which is the thread
		// that first initialised the class.
		public void handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_ADDURL_TO_LOADING) {
                doDownloadVideoData();
			}

            if (msg.what == WHAT_RESET_WEIGHT) {
                handler.removeMessages(msg.what);
            }
        };
	};


	/**
	 * Runs only when the change flag is set and a payload is stored. The payload is a SayMeta
	 * whose content is an AdUrls JSON list. Each URL is added to the end of the queue, with a key
	 * after the last one in it, then the head of the queue is downloaded.
	 */
	public static void Process() {
        if(isChanged() == false) {
            return;
        }

        String data = AppContext.getStringPref(TAG_TYPE + "_data");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The flag is cleared before parsing, so if parsing throws, the next Process call does not
        // pick up the same payload again.
        AppContext.putIntPref(TAG_TYPE+"_is_changed", 0);

        SayMeta meta = StringUtils.fromJson(data, SayMeta.class);
        String content = meta.content;
        // The sender's client id is handed to AdVideo before the URL list itself is parsed.
        AdVideo.getInstance().setOper_client_id(meta .from_client_id);
        AdUrls adUrls = StringUtils.fromJson(content, AdUrls.class);

        // With keys 4 and 5 queued, two new URLs get keys 6 and 7; an empty queue starts numbering
        // at 1.
        int currentIndex = Urls.size() == 0 ? 0 : Urls.keyAt(Urls.size() - 1);
        for (AdUrl item : adUrls.urls) {
            currentIndex ++;
            Urls.append(currentIndex, item.url);
        }

        DowndataProcess();
    }

    /**
     * Downloads only the head URL, to sdcardDir/digest(url). On failure the head leaves the
     * queue and listeners get the error, so the next call goes on with the following URL.
     */
    public static void DowndataProcess() {
        if (Urls.size() == 0) {
            return;
        }

        final String keyUrl = Urls.valueAt(0);
        // The file name is the URL's digest, so the same URL always maps to the same path under
        // sdcardDir.
        final String savePath = AppContext.sdcardDir + "/" + DigestUtil.digest(keyUrl);

        AsyncHttpClient.getDefaultInstance().executeFile(new AsyncHttpGet(keyUrl), savePath, new AsyncHttpClient.FileCallback() {
            @Override
            public void onProgress(AsyncHttpResponse headers, long downloaded, long total) {
                super.onProgress(headers, downloaded, total);
            }

            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
                // A failed download still leaves the queue and is not retried; no follow-up
                // message is posted on this path.
                if (e != null) {
                    Urls.removeAt(0);
                    FireDownloadError("展品信息加载失败");
                    return;
                }

                String filename = result.getAbsoluteFile().toString();

                // The head is removed only after the request finishes, so it stays at index 0
                // while the download is running.
                Urls.removeAt(0);
                //下载到下一个
                FireDownloadStart();

                // Without a loaded adGoods, or when the file does not parse as AdGoods, nothing is
                // merged, but the listener calls and the follow-up message below still run.
                if (AppContext.adGoods == null) {

                } else {
                    AdGoods temp= null;
                    try {
                        String content = DateUtil.readFile(filename);
                        temp = new Gson().fromJson(content, AdGoods.class);
                    } catch (Exception je) {

                    }

                    if (temp != null) {

                        // In GD model, or weight model with WKMx 5, every incoming product starts
                        // enabled.
                        if (AppContext.adGoods.data.config.isGDModel() || (AppContext.adGoods.data.config.isWeightModel() && AppContext.adGoods.data.config.WKMx == 5)) {
                            for (AdGood gg : temp.data.products) {
                                gg.enabled = true;
                            }
                        }

                        // Grid data replaces the product list. First, for each current product
                        // also present by id in the new data, its cached video file
                        // sdcardDir/digest(url)+extension is deleted. This happens when the URL is
                        // unchanged but both update times are set and differ.
                        if (temp.data.datatype == AdGoodData.TAG_DATATYPE_GRID) {
                            int count = AppContext.adGoods.data.products.size();

                            for (int i = 0 ; i < count; ++ i) {
                                AdGood good = AppContext.adGoods.data.products.get(i);
                                AdGood newgood = temp.data.getProductById(good.product_id);

                                if (newgood == null) {
                                    continue;
                                }
                                if (TextUtils.isEmpty(good.video_url)) {
                                    continue;
                                }
                                if (TextUtils.isEmpty(newgood.video_url)) {
                                    continue;
                                }

                                if (good.video_url.equalsIgnoreCase(newgood.video_url)
                                        && !TextUtils.isEmpty(good.video_url_updatetime) && !TextUtils.isEmpty(newgood.video_url_updatetime)
                                        && !good.video_url_updatetime.equalsIgnoreCase(newgood.video_url_updatetime)) {
                                    String key = DigestUtil.digest(good.video_url);
                                    if (good.video_url.toLowerCase().startsWith("http")) {
                                        // Extension runs from the last dot onward, so a URL ending
                                        // in clip.mp4 gives ".mp4".
                                        String ext = good.video_url.substring(good.video_url.lastIndexOf("."));
                                        String path = "";

                                        path = AppContext.sdcardDir + "/" + key + ext;
                                        File videos = new File(path);
                                        if (videos.exists()) {
                                            videos.delete();
                                        }
                                    }
                                }
                            }

                            AppContext.adGoods.data.products = temp.data.products;
                            int count_have = AppContext.adGoods.data.products.size();
                            for (int i = 0; i < count_have; ++i) {
                                AdGood good = AppContext.adGoods.data.products.get(i);
                                good.dataRule();
                            }
                        }

                        if (temp.data.datatype == AdGoodData.TAG_DATATYPE_CONFIG) {
                            AppContext.adGoods.data.config.fillData(temp.data.config);
                        }

                        if (temp.data.datatype == AdGoodData.TAG_DATATYPE_HOTS) {
                            AppContext.adGoods.data.hots = temp.data.hots;
                            int count_have = AppContext.adGoods.data.hots.size();
                            for (int i = 0; i < count_have; ++i) {
                                AdGood good = AppContext.adGoods.data.hots.get(i);
                                good.dataRule();
                            }
                        }

                        if (temp.data.datatype == AdGoodData.TAG_DATATYPE_CATEGORYS) {
                            int count_have = temp.data.categorys.size();
                            for (int i = 0 ; i < count_have; ++ i) {
                                int count_child = temp.data.categorys.get(i).products.size();
                                for (int j = 0; j < count_child; ++j) {
                                    AdGood good = temp.data.categorys.get(i).products.get(j);
                                    good.dataRule();
                                }
                            }
                            AppContext.adGoods.data.categorys = temp.data.categorys;
                        }

                        // Any positive datatype then renumbers serial slots as hub*100 + hub_cjq +
                        // position, unless TYPx is 9. For example, hub 2 and hub_cjq 3 give 203
                        // for the first product and 207 for the fifth.
                        if (temp != null &&  temp.data.datatype > 0) {
                            int cgdcount = AppContext.adGoods.data.products.size();
                            if (AppContext.adGoods.data.config.TYPx != 9) {
                                int coffset = AppContext.adGoods.data.config.hub * 100 + AppContext.adGoods.data.config.hub_cjq;
                                for (int i = 0; i < cgdcount; ++i) {
                                    AdGood good = AppContext.adGoods.data.products.get(i);
                                    good.serial_index = coffset + i;
                                    // Weight model clears each product's weight and disables it;
                                    // WKMx 5 switches it back to enabled.
                                    if (AppContext.adGoods.data.config.isWeightModel()) {

                                        good.enabled = false;
                                        good.weight = "";

                                        if (AppContext.adGoods.data.config.WKMx == 5) {
                                            good.enabled = true;
                                        }
                                    }
                                }
                            }

                            // Weight model also starts a serial reset exchange before the merged
                            // data is saved.
                            if (AppContext.adGoods.data.config.isWeightModel()) {
                                sendResetCommand();
                            }

                            AdGoods.save(AppContext.instance.getApplicationContext());
                            handler.sendEmptyMessageDelayed(WHAT_RESET_WEIGHT, 100);
                        }
                    }
                }

                // Reported as 100 of 100, so each listener gets onProgress(0) and then
                // onComplated; the posted message runs doDownloadVideoData one second later.
                FireDownloadCallback(100, 100);
                handler.sendEmptyMessageDelayed(WHAT_ADDURL_TO_LOADING, 1000);
            }
        });
    }


    /**
     * Resets AdVideo, then queues media from the current products and from each category's
     * products, then starts it. For each good, the video URL, the trimmed thumb and the image are
     * queued when non-empty, and categories with a null product list are skipped. Nothing happens
     * without adGoods or in USB mode.
     */
    public static void doDownloadVideoData() {
        if (AppContext.adGoods == null) {
            return;
        }

        if (AppContext.instance.isUsbModel()) {
            return;
        }

        AdVideo.getInstance().Reset();
        for(AdGood good : AppContext.adGoods.data.products) {
            if (!TextUtils.isEmpty(good.getVideoUrl())) {
                AdVideo.getInstance().StartAdVideo(good.getVideoUrl(), false, false);
            }
            if (!TextUtils.isEmpty(good.thumb)) {
                AdVideo.getInstance().StartAdVideo(good.thumb.trim(), false, false);
            }
            if (!TextUtils.isEmpty(good.image)) {
                AdVideo.getInstance().StartAdVideo(good.image, false, false);
            }
        }

        for(AdCategory cat: AppContext.adGoods.data.categorys) {
            if (cat.products == null) {
                continue;
            }
            for(AdGood good : cat.products) {
                if (!TextUtils.isEmpty(good.getVideoUrl())) {
                    AdVideo.getInstance().StartAdVideo(good.getVideoUrl(), false, false);
                }
                if (!TextUtils.isEmpty(good.thumb)) {
                    AdVideo.getInstance().StartAdVideo(good.thumb.trim(), false, false);
                }
                if (!TextUtils.isEmpty(good.image)) {
                    AdVideo.getInstance().StartAdVideo(good.image, false, false);
                }
            }
        }

        AdVideo.getInstance().StartAdVideo();
    }

    //</editor-fold>



    public static SparseArray<IDownloadCallback> callback =new SparseArray<IDownloadCallback>();
    /**
     * Registers a listener under id, and a later call with the same id replaces it; the map is
     * static, so every instance writes to the one shared registry.
     */
    public void setDownloadCallback(int id, IDownloadCallback callback) {
        AdProductMeta.callback.put(id, callback);
    }
    /**
     * Calls onError with a null Throwable and the message on each registered listener, skipping
     * null entries.
     */
    public static void FireDownloadError(String error) {
        if (callback == null) {
            return;
        }

        int count_have = callback.size();
        for (int i = 0; i < count_have; ++i) {
            IDownloadCallback call = callback.valueAt(i);
            if (call != null) {
                call.onError(null, error);
            }
        }
    }
    /**
     * Called after each successful download, before its result is merged.
     */
    public static void FireDownloadStart() {
        if (callback == null) {
            return;
        }

        int count_have = callback.size();
        for (int i = 0; i < count_have; ++ i) {
            IDownloadCallback call = callback.valueAt(i);

            if (call != null) {
                call.onStart();
            }
        }
    }

    /**
     * Each listener gets onProgress(0), then onComplated only once work reaches needed.
     */
    public static void FireDownloadCallback(long work, long needed) {
        if (callback == null) {
            return;
        }

        int count_have = callback.size();
        for (int i = 0; i < count_have; ++ i) {
            IDownloadCallback call = callback.valueAt(i);

            if (call != null) {
                call.onProgress(0);

                if (work >= needed) {
                    call.onComplated();
                }
            }
        }
    }


	/**
	 * Listener for queue downloads; the Fire methods call it from the download completion
	 * callback.
	 */
	public interface IDownloadCallback
    {
        void onComplated();
        void onStart();
        void onProgress(int progress);
        void onError(Throwable error, String msg);
    }

    /**
     * Wraps the cached path in a one-entry array under key 0, or returns an empty array when none
     * is stored.
     */
    public static SparseArray<String> getRes() {
        String last_res = AppContext.getStringPref(TAG_CACHE_AD_PRODUCT_URLS);
        if (TextUtils.isEmpty(last_res)) {
            return new SparseArray<String>();
        }

        SparseArray<String> ret = new SparseArray<String>();
        ret.append(0, last_res);
        return ret;
    }

    /**
     * Deletes the cached file if it exists and blanks the preference, so getRes returns an empty
     * array afterwards.
     */
    public static void removeRes() {
        String last_res = AppContext.getStringPref(TAG_CACHE_AD_PRODUCT_URLS);

        if (TextUtils.isEmpty(last_res)) {
            return;
        }

        File file = new File(last_res);
        if (file.exists()) {
            file.delete();
        }

        AppContext.putStringPref(TAG_CACHE_AD_PRODUCT_URLS, "");
    }
}
