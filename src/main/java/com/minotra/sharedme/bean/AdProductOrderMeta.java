/*
 * Reorders the shared product list by a dash-separated list of product ids sent in a product_order
 * message. Config stores the raw JSON on the lazily created singleton. Process parses it, rebuilds
 * AppContext.adGoods.data.products in the given order, saves it, notifies the registered callback
 * and replies OK to the sender.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;

public class AdProductOrderMeta extends Meta {
    public static AdProductOrderMeta instance = null;
    public static String TAG_TYPE = "product_order";
    public String data;
    public String content;

    public interface IProductOrderCallback {
        void onFireProductChanged();
    }

    public IProductOrderCallback callback;
    private void fireCallback() {
        if (callback != null) {
            callback.onFireProductChanged();
        }
    }

    public void setCallback(IProductOrderCallback callback) {
        this.callback = callback;
    }

    public static AdProductOrderMeta getInstance() {
        if (instance == null) {
            instance = new AdProductOrderMeta();
        }

        return instance;
    }


    /**
     * Only stores the payload; Process must run afterwards, and it does not clear data, so calling
     * Process again reapplies the same order.
     */
    public void Config(String data) {
        this.data = data;
    }

    /**
     * Replies OK to the sending client, but only when a websocket is present.
     */
    private void Ret(Meta meta) {
        if (AppContext.webSocket == null) {
            return;
        }

        Meta.Ret(TAG_TYPE, meta.from_client_id, meta.from_client_name, "OK");
    }

    public void Process() {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (AppContext.adGoods == null) {
            return;
        }

        try {
            AdProductOrderMeta temp = new Gson().fromJson(data, AdProductOrderMeta.class);
            if (temp.content != null) {
                // Products are indexed by numeric id, and with duplicate ids the later product
                // wins. Content "3-1-2" rebuilds the list as products 3, 1, 2.
                SparseArray<AdGood> orderMap = new SparseArray<AdGood>();
                for(AdGood product : AppContext.adGoods.data.products) {
                    orderMap.put(Integer.valueOf(product.product_id), product);
                }
                String []orderList = temp.content.split("-");
                AppContext.adGoods.data.products.clear();
                for(String order : orderList) {
                    int product_id = Integer.valueOf(order);
                    AppContext.adGoods.data.products.add(orderMap.get(product_id));
                }

                AdGoods.save(AppContext.instance);

                fireCallback();
                Ret(temp);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
