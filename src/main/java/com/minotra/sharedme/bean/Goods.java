/*
 * Serializable goods record with display, price, store and timing fields. It adds a freshness
 * check, a joined name, and two callback slots that are only stored here.
 */
package com.minotra.sharedme.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable{
    public static final long serialVersionUID = 1L;
    public String code;
    public String name;
    public String model;
    public String sku;
    public String price;
    public int stock;
    public String upc;
    public String isbn;
    public String show_url;
    public String pic_url;
    public int button;
    public int type;
    public String time_limit;
    public String expire_start;
    public String expire_end;
    public String thumb;
    public String description;
    public ArrayList<String> goods_name;
    public int is_pic;
    public String store_name;
    public int store_id;
    public int product_id;
    public int rating;
    public int sales;
    public String distance;
    public String location;

    public String play_time;
    public int goods_id;

    public boolean canShow;
    public long last_update;
    public long max_time = 65 * 1000;

    /**
     * If last_update was set 60 s ago, the result is true; at 70 s it is false. A last_update of 0
     * makes it false.
     */
    public boolean check_timeout() {
        // true while the last update is still within max_time
        return System.currentTimeMillis() - last_update < max_time;
    }

    public interface ITroubleDataCallback {
        void onTroubleDataChanged(String new_expire_end, String code);
    }

    public interface IFieldValueChanged {
        void onFieldValueChanged();
    }

    /**
     * Only stored by the setter; nothing in this class invokes it.
     */
    public ITroubleDataCallback callback;;
    public void setCallback(ITroubleDataCallback callback) {
        this.callback = callback;
    }

    public IFieldValueChanged fieldValueChanged;
    public void setFieldValueChanged(IFieldValueChanged fieldValueChanged) {
        this.fieldValueChanged = fieldValueChanged;
    }

    /**
     * 获取拼接商品描述
     */
    public String getGoodsName() {
        // Joins the parts with no separator; a null list gives "".
        StringBuffer buffer = new StringBuffer();
        if(goods_name != null) {
            int count = goods_name.size();
            for(int i = 0; i < count; i++) {
                buffer.append(goods_name.get(i));
            }
        }
        return buffer.toString();
    }
}
