/*
 * Collects today's per-hour play and pickup counts and posts them as one JSON report, repeating
 * through a Handler loop. The Handler runs on the Looper of the thread that creates the instance.
 * start() queues the first run. Each handled message drops any other queued copy, runs
 * processData(), then queues itself again after loop_time, so one run stays pending until stop().
 * processData() reads counts through VideoPlayTotal and ClickedTotal, the products in
 * AppContext.adGoods and device/user fields from AppContext. When the crash folder grows large, it
 * also zips and uploads that folder.
 */
package com.minotra.sharedme.bean;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.body.FileBody;
import com.koushikdutta.async.http.body.JSONObjectBody;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.DiskUtils;

/**
 * 设备上传数据
 */
public class DeviceCountManager {

    public String TAG = "DeviceCountMananger";

    /**
     * Created on the first getInstance() call and reused by every later call.
     */
    public static DeviceCountManager instance;

    // 首页显示广告统计 tag
    public final static String TAG_VIDEO_PLAY_TOTAL = "TAG_VIDEO_PLAY_TOTAL";
    // 广告上的拾取商品统计 tag
    public final static String TAG_PRODUCT_PICKUP_TOTAL = "TAG_PRODUCT_PICKUP_TOTAL";
    // 商品的播放广告统计
    public final static String TAG_GOODS_VIDEO_PLAY_TOTAL = "TAG_GOODS_VIDEO_PLAY_TOTAL";

    /**
     * Message id for the upload loop; handleMessage acts only on this id.
     */
    public final int WHAT_SEND_COUNT_DATA = 559240;

    public static DeviceCountManager getInstance() {
        if (instance == null) {
            instance = new DeviceCountManager();
        }
        return instance;
    }

    /**
     * Key for the current hour: TAG_VIDEO_PLAY_TOTAL followed directly, with no separator, by a
     * ten-digit yyyyMMddHH stamp in the default time zone.
     */
    public static String getDefTotalDataKey() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        String key = format.format(new Date());
        return getDefTotalDataKey(key);
    }

    public static String getDefTotalDataKey(String key) {
        return TAG_VIDEO_PLAY_TOTAL + key;
    }

    /**
     * Per-product play key for the current hour, in the form
     * TAG_GOODS_VIDEO_PLAY_TOTAL-<product_id>-<yyyyMMddHH>. Product "42" gives
     * "TAG_GOODS_VIDEO_PLAY_TOTAL-42-" followed by the stamp.
     */
    public static String getTotalDataKey(String product_id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        String key = format.format(new Date());
        return getTotalDataKey(product_id, key);
    }

    public static String getTotalDataKey(String product_id, String key) {
        return TAG_GOODS_VIDEO_PLAY_TOTAL +"-" + product_id + "-" + key;
    }

    /**
     * Same layout as getTotalDataKey, but with the pickup tag, so play and pickup keys for the
     * same product and hour differ only in their prefix.
     */
    public static String getPickupDataKey(String product_id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        String key = format.format(new Date());
        return getPickupDataKey(product_id, key);
    }

    public static String getPickupDataKey(String product_id, String key) {
        return TAG_PRODUCT_PICKUP_TOTAL +"-" + product_id + "-" + key;
    }

    /**
     * 延迟 10 分钟 进行数据上传
     */
    public final long loop_time = 10 * 60 * 1000;
    /**
     * Drives the periodic upload; other message ids only reach the default handling.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WHAT_SEND_COUNT_DATA) {
                // Clearing queued copies keeps a single pending run, even if start() was called
                // more than once before the first run.
                if (handler.hasMessages(msg.what)) {
                    handler.removeMessages(msg.what);
                }
                processData();
                // The next run is queued after processData() returns; its HTTP posts are
                // asynchronous, so the interval is not lengthened by network time.
                handler.sendEmptyMessageDelayed(WHAT_SEND_COUNT_DATA, loop_time);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the report from scratch on every run, from today's stored counts, so a lost upload is
     * covered by the next one.
     */
    private void processData() {
        JSONObject product_data = new JSONObject();
        JSONObject product_pickup_data = new JSONObject();  // 拾取商品次数

        JSONObject home_data = new JSONObject();
        // Day stamp only; the two hour digits are appended inside the loops.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String key = format.format(new Date());

        // Home-screen counts use id "0" and the goods key form, e.g.
        // TAG_GOODS_VIDEO_PLAY_TOTAL-0-<day>05 for hour 5.
        VideoPlayTotal mHomeTotal = new VideoPlayTotal("0");
        mHomeTotal.loadToday();
        for(int i = 0; i < 24; i++) {
            try {
                // Zero-pads hours 0–9 so every key ends in two hour digits: i = 5 appends "05" and
                // i = 14 appends "14", matching the yyyyMMddHH stamps.
                if (i <= 9) {
                    home_data.put(getTotalDataKey("0", key + "0" + i), mHomeTotal.getTotal(i) + "");
                } else {
                    home_data.put(getTotalDataKey("0", key + i), mHomeTotal.getTotal(i) + "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any exception while walking the products is swallowed. The two product objects then keep
        // only the products finished before the failure.
        try {
            if(AppContext.adGoods != null) {
                // One pair of counters is reused, reloaded by loadToday(product_id) for each
                // product.
                VideoPlayTotal mClickedTotal = new ClickedTotal();
                VideoPlayTotal mVideoPlayTotal = new VideoPlayTotal();
                for(AdGood good : AppContext.adGoods.data.products) {
                    String product_id = good.product_id;
                    mVideoPlayTotal.loadToday(product_id);
                    mClickedTotal.loadToday(product_id);

                    JSONObject data = new JSONObject();
                    JSONObject pickupData = new JSONObject();

                    for(int i = 0; i < 24; i++) {
                        try {
                            String dataKey;
                            String pickupKey;
                            if (i <= 9) {
                                dataKey = getTotalDataKey(product_id, key + "0" + i);
                                pickupKey = getPickupDataKey(product_id, key + "0" + i);
                            } else {
                                dataKey = getTotalDataKey(product_id, key + i);
                                pickupKey = getPickupDataKey(product_id, key + i);
                            }
                            String countStr = mVideoPlayTotal.getTotal(i) + "";
                            if (TextUtils.isEmpty(countStr)) {
                                countStr = "0";
                            }
                            data.put(dataKey, countStr);
                            // Pickup counts go in as ints, while play counts go in as strings.
                            pickupData.put(pickupKey, (int) mClickedTotal.getTotal(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each product's 24 hourly entries are nested under its product_id, so a
                    // repeated id keeps only the last product's values.
                    product_data.put(product_id, data);
                    product_pickup_data.put(product_id, pickupData);
                }
            }
        } catch (Exception e){}

        JSONObject jdata = new JSONObject();
        try {
            jdata.put("deviceid", AppContext.deviceId);
            jdata.put("type",  "video_play");
            jdata.put("customer_id", AppContext.user.getUserId());
            jdata.put("mobile", AppContext.getStringPref("USER_MOBILE"));
            // Without loaded goods, the pay_cid and pay_mobile keys are left out of the payload
            // entirely.
            if (AppContext.adGoods != null) { // no product data loaded yet
                jdata.put("pay_cid", AppContext.adGoods.data.runer.pay_cid);
                jdata.put("pay_mobile", AppContext.adGoods.data.runer.pay_mobile);
            }
            jdata.put("product_data", product_data);
            jdata.put("product_pickup_data", product_pickup_data);
            jdata.put("home_data", home_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObjectBody body = new JSONObjectBody(jdata);
        // The host comes from the "dbhosturl" preference, falling back to AppConfig.baseUrl. The
        // response is ignored.
        String url = AppContext.getStringPref("dbhosturl", AppConfig.baseUrl) + "reports/appdata";
        AsyncHttpRequest request = new AsyncHttpPost(url);
        request.setBody(body);
        AsyncHttpClient.getDefaultInstance().executeJSONObject(request, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject rootObject) {
            }
        });



        try {
            // Errors while measuring, zipping or uploading are swallowed, so the upload loop keeps
            // running.
            double mMBSize = DiskUtils.getFolderSize(Environment.getExternalStorageDirectory()+"/crash/", 1);
            if(mMBSize > 10d) {
                // 大于 10 MB 进行一次打包
                DiskUtils.zipFolder(Environment.getExternalStorageDirectory()+"/crash/", getErrorZipFile());
                // The crash files are removed only in the upload callback, after the server
                // reports success.
                post_error_file(getErrorZipFile());
            }
        } catch (Exception e) {}
    }

    private String getErrorZipFile() {
        return Environment.getExternalStorageDirectory() + "/padshowlog.zip";
    }

    /**
     * Posts the zip to AppConfig.baseUrl, not the "dbhosturl" preference. On success == 1 it
     * deletes the zip and each entry in the crash folder. Deleting a non-empty subfolder fails and
     * leaves it in place.
     */
    private void post_error_file(String filePath) {
        FileBody body = new FileBody(new File(filePath));
        String url = AppConfig.baseUrl + "crash/errfile";
        AsyncHttpRequest httpRequest = new AsyncHttpPost(url);
        httpRequest.setBody(body);
        AsyncHttpClient.getDefaultInstance().executeJSONObject(httpRequest, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse res, JSONObject result) {
                // on a successful upload remove the zip and the collected crash files
                if (result != null && result.optInt("success", 0) == 1) {
                    new File(getErrorZipFile()).delete();
                    File folder = new File(Environment.getExternalStorageDirectory() +"/crash/");
                    if(folder.isDirectory()) {
                        for(File file : folder.listFiles()) {
                            file.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * The first run fires 5000 ms after this call; later runs follow every loop_time.
     */
    public void start() {
        handler.sendEmptyMessageDelayed(WHAT_SEND_COUNT_DATA, 5000);
    }

    /**
     * Cancels only the pending run; HTTP requests already started still complete.
     */
    public void stop() {
        handler.removeMessages(WHAT_SEND_COUNT_DATA);
    }
}
