/*
 * Reports to a remote sender how far the product videos have downloaded. Process walks the
 * top-level product list and each category's list, counting finished videos and summing byte
 * counts. It replies once, with either OK or a count/total status. The is_collecting flag makes
 * requests that overlap a running check get ignored.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import unnamed.StringUtils;

public class AdProductDataStatusMeta extends Meta {
    public static final String TAG = AdProductDataStatusMeta.class.getSimpleName();
	public static String TAG_TYPE = "check_product_data_status";
    public String data = null;
    public static AdProductDataStatusMeta instance;
    public static AdProductDataStatusMeta getInstance() {
        if (instance == null) {
            instance = new AdProductDataStatusMeta();
        }

        return instance;
    }

    /**
	 * 配置数据
	 *
	 */
    public boolean is_collecting = false;
	public void Config(String data) {
        // The same JSON is read again as a Meta to get the reply's sender fields.
        Config(data, StringUtils.fromJson(data, Meta.class));
	}

	public void Config(String data, Meta meta) {
        if (is_collecting)
            return;

		this.data = data;
        this.meta = meta;
	}

	/**
	 * 响应
	 */
    public Meta meta;
    /**
     * When loaded is false, the status gives count/total, plus the percent if above zero; for
     * example, 3 of 5 done at 40 gives "3/5 [40%]".
     */
    private void sendStatusData(boolean loaded, long percent, int count, int total) {
        if (meta == null) return;
        if (loaded) {
            Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id, "{\"deivce_id\":\"" + AppContext.deviceId + "\",\"status\":\"OK\"}");
        } else {
            String pp = String.format("%d/%d", count, total);
            if (percent > 0) {
                pp = String.format("%s [%s]", pp, percent+"%");
            }
            Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id, "{\"deivce_id\":\"" + AppContext.deviceId + "\", \"status\":\"" + pp + "\"}");
        }
    }

    private boolean isVideoDownloaded(AdVideoUrlModel av) {
        // A URL with no download model counts as done but adds nothing to the byte totals.
        if (av == null) return true;
        if (av.isDone())
            return true;

        return false;
    }

    private boolean isVideoDownloaded(String url) {
        AdVideoUrlModel av = AdVideoUrlModel.getAdVideoUrlModel(url);
        return isVideoDownloaded(av);
    }

    /**
     * A product listed both at top level and in a category is counted twice.
     */
    private void doCheckData() {
        if (AppContext.adGoods == null) {
            sendStatusData(true, 100, 0, 0);
            return;
        }

        int total = 0;
        int count = 0;
        boolean loaded_ok = true;

        long download = 0;
        long total_size = 0;

        for (AdGood a : AppContext.adGoods.data.products) {
            String url = a.getVideoUrl();
            if (TextUtils.isEmpty(url))
                continue;
            total++;

            AdVideoUrlModel av = AdVideoUrlModel.getAdVideoUrlModel(url);
            boolean isok = isVideoDownloaded(av);
            if (!isok)
                loaded_ok = false;
            else {
                count ++;
            }

            if (av != null) {
                download = download + av.getDownload();
                total_size = total_size + av.getTotal();
            }
        }

        for (AdCategory b : AppContext.adGoods.data.categorys) {

            if (b.products == null)
                continue;

            for (AdGood a : b.products) {
                String url = a.getVideoUrl();
                if (TextUtils.isEmpty(url))
                    continue;
                total++;

                AdVideoUrlModel av = AdVideoUrlModel.getAdVideoUrlModel(url);
                boolean isok = isVideoDownloaded(av);
                if (!isok)
                    loaded_ok = false;
                else {
                    count ++;
                }

                if (av != null) {
                    download = download + av.getDownload();
                    total_size = total_size + av.getTotal();
                }
            }
        }

        int progress = 0;
        if (total_size > 0) {
            // The *100*0.01 factor cancels, leaving download*100/total_size; 30 of 60 megabytes
            // gives 50.
            progress = (int)((download*100) / (total_size*100*0.01));
        } else {
            // Without byte sizes, the ratio of finished videos is used instead. With no videos,
            // 0/0.0 is NaN and casts to 0, but loaded_ok stays true, so OK is sent.
            progress = (int)((count * 100) / (total*100*0.01));
        }
        sendStatusData(loaded_ok, progress, count, total);
    }

    /**
	 * 执行
	 */
	public void Process() {
		if (TextUtils.isEmpty(data))
			return;

        if (is_collecting)
            return;

        is_collecting = true;
		try {
            doCheckData();
        } catch (Exception ex) {
			ex.getMessage();
		}
        // Exceptions from the check are caught, so the flag is also cleared after a failed check.
        is_collecting = false;
	}
}
