/*
 * Applies a pushed "product_changed" update. Config stores the raw JSON, and Process parses it and
 * merges each incoming AdGood into the matching cached product. Process then saves the goods,
 * notifies the single registered callback and replies OK to the sender.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;

import java.util.ArrayList;
import java.util.List;

public class AdProductChanged extends Meta {
	public static String TAG_TYPE = "product_changed";
    public String data;
    public List<AdGood> content = new ArrayList<>();

	public IProductChangedCallback callback;
	public interface IProductChangedCallback {
		void onFireProductChanged(String product_id);
	}

    public static AdProductChanged instance;
    public static AdProductChanged getInstance() {
        if (instance == null) {
            instance = new AdProductChanged();
        }

        return instance;
    }

    /**
	 * 配置数据
	 *
	 */
	public void Config(String data) {
		this.data = data;
	}

	/**
	 * 响应
	 */
	private void Ret(Meta meta) {
		// No reply is attempted when AppContext.webSocket is null.
		if (AppContext.webSocket == null) return;
		Ret(TAG_TYPE, meta.from_client_id, meta.from_client_name, "OK");
	}

	/**
	 * 执行
	 */
	public void Process() {
		if (TextUtils.isEmpty(data))
			return;

		try {
			// Parsed into a fresh object rather than this singleton, so the sender fields used by
			// Ret come from the same message.
			AdProductChanged meta = new Gson().fromJson(data, AdProductChanged.class);
			if (meta.content == null || meta.content.size() <= 0)
				return;

            String product_id = null;

            if (AppContext.adGoods == null) {
            } else {
				for (AdGood a : meta.content) {
					for (AdGood b : AppContext.adGoods.data.products) {
						if (b.product_id.equalsIgnoreCase(a.product_id)) {
							b.fillDataForNet(a);
                            // Matching ignores case, and only the last matched id is kept: if A
                            // and then B match, the callback receives B.
                            product_id = a.product_id;
						}
					}
				}
            }

            AdGoods.save(AppContext.instance);

			// fire callback
            fireCallback(product_id);

			// ret
			Ret(meta);

		} catch (Exception ex) {
			// Exceptions are swallowed, so a failure mid-merge skips the save, the callback and
			// the reply.
			ex.getMessage();
		}
	}

    private void fireCallback(String product_id) {
		if (TextUtils.isEmpty(product_id))
			return;

		if (callback == null)
			return;

		callback.onFireProductChanged(product_id);
	}

	public void setCallback(IProductChangedCallback callback) {
		this.callback = callback;
	}
}
