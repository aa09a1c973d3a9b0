/*
 * Holds the device's product catalogue and settings snapshot. It has a flat products list, hot
 * items, and categories that each carry their own product list, plus the display config, device
 * identity in runer, and defaults and timers. SendGoodData fills runer and those two lists from
 * app-wide state, then sends the whole object with type "gooddata_ret". The lookup methods search
 * the product collections in a fixed order and skip disabled items in some lists but not others.
 * The search order differs between methods, so the same key can resolve to different items.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;

import com.minotra.sharedme.AppContext;

import java.util.ArrayList;
import java.util.List;

public class AdGoodData {

    /**
     * This is the request type the data answers; SendGoodData appends "_ret" to it for the reply.
     */
    public static String TAG_TYPE = "gooddata";

    public static final int TAG_DATATYPE_NONE = 0;
    public static final int TAG_DATATYPE_ALL = 1;
    public static final int TAG_DATATYPE_GRID = 2;
    public static final int TAG_DATATYPE_CONFIG = 3;
    public static final int TAG_DATATYPE_CATEGORYS = 4;
    public static final int TAG_DATATYPE_HOTS = 5;

    public List<AdGood> products            = new ArrayList<>();

    public AdGoodConfig config              = new AdGoodConfig();

    public List<AdGood> hots    = new ArrayList<>();

    public List<AdCategory> categorys       = new ArrayList<>();

    public AdRuner runer                    = new AdRuner();

    public int datatype     = TAG_DATATYPE_NONE;

    public List<AdDefault> defaults    = new ArrayList<>();

    public List<AdTimer> timers    = new ArrayList<>();

    /**
     * Re-creates the same empty lists and objects that the field initializers already set.
     * defaults and timers keep their initializer values.
     */
    public AdGoodData() {

        products            = new ArrayList<>();

        config              = new AdGoodConfig();

        hots    = new ArrayList<>();

        categorys           = new ArrayList<>();

        runer               = new AdRuner();
    }

    /**
     * 发送一次AD数据到服务器
     */
    public void SendGoodData(Meta meta) {

        // Without an open socket nothing is sent, and runer is left untouched.
        if ( AppContext.webSocket == null ) {
            return ;
        }

        runer.ip = AppContext.localIp;
        runer.appver = AppContext.instance.getVersionCode();
        runer.appname = AppContext.instance.getVersionName();
        runer.id = AppContext.deviceId;

        /**
         * 发送程序执行者的相关数据
         */
        runer.mobile = AppContext.getStringPref(AppContext.instance, "USER_MOBILE");
        runer.devicename = AppContext.getStringPref(AppContext.instance, "DEVICE_NAME");

        // defaults and timers are replaced with the current singleton lists just before sending,
        // so the reply reflects them at call time.
        this.defaults = AdDefaults.getInstance().getList();

        this.timers = AdTimers.getInstance().getList();

        CommonMeta.SendData(TAG_TYPE + "_ret", meta, this);
    }

    /**
     * 清空所有商品的启用状态和重量
     */
    public void clearWTSets() {

        // Only the flat products list is reset; hots and the category lists keep their enabled
        // flags and weights.
        if ( products.size() == 0 ) { return ; }

        int max = products.size();

        for (int i=0; i< max; i++) {
            products.get(i).enabled = false;
            products.get(i).weight = "";
        }
    }

    /**
     * 获取新的商品ID(当前最大值+1)
     */
    public int getAutoNewProductId() {

        // Scans all products, enabled or not, and each product_id must be integer text or
        // Integer.valueOf throws. For example, ids "3" and "7" give 8, and an empty list gives 1.
        int len = products.size();

        int maxValue = 0;

        for (int i=0; i<len ; i++) {
            int value = Integer.valueOf(products.get(i).product_id);
            if ( value > maxValue ) {
                maxValue = value;
            }
        }

        return maxValue + 1;
    }

    /**
     * Returns the position of an enabled item with this serial_index, searching products, then
     * hots, then each category's list, or -1 if none matches. The index points into whichever list
     * matched, so the number alone does not say which list that is.
     */
    private int getIndex(long serial_index) {

        int len = products.size();

        int i = 0, sub = -1;

        sub = -1;

        for (i=0; i< len ; i++) {
            if ( !products.get(i).enabled ) {
                continue;
            }

            if ( products.get(i).serial_index != serial_index ) {
                continue;
            }

            sub = i;
            break;
        }

        if ( sub == -1 ) {
            int len2 = hots.size();
            for (int j=0; j< len2; j++) {
                if ( !hots.get(j).enabled ) {
                    continue;
                }

                if ( hots.get(j).serial_index != serial_index ) {
                    continue;
                }

                sub = j;
                break;
            }
        }

        if ( sub == -1 ) {

            int len1 = categorys.size();

            // break only leaves the inner loop, so later categories are still scanned and a match
            // there replaces sub; the last matching category wins.
            for (i=0; i< len1; i++) {

                AdCategory category = categorys.get(i);

                List<AdGood> lst = category.products;

                int len2 = lst.size();

                for (int j=0; j< len2; j++) {
                    if ( !lst.get(j).enabled ) {
                        continue;
                    }

                    if ( lst.get(j).serial_index != serial_index ) {
                        continue;
                    }

                    sub = j;
                    break;
                }
            }
        }

        return sub;
    }

    /**
     * Searches products, then the category lists, then hots, comparing ids ignoring case. Products
     * and hots skip disabled items, but category items match even when disabled. An empty or null
     * id returns null.
     */
    public AdGood getProductById(String id) {

        if ( TextUtils.isEmpty(id) ) {
            return null;
        }

        int len = products.size();

        int i = 0;

        AdGood p = null;

        for (i=0; i< len ; i++) {
            if ( !products.get(i).enabled ) {
                continue;
            }

            if ( products.get(i).product_id.equalsIgnoreCase(id) ) {
                p = products.get(i);
                break;
            }
        }

        if ( p == null ) {

            int len1 = categorys.size();

            // As in getIndex, the outer loop keeps going after a match, so a match in a later
            // category replaces p.
            for (i=0; i< len1; i++) {

                AdCategory category = categorys.get(i);

                List<AdGood> lst = category.products;

                int len2 = lst.size();

                for (int j=0; j< len2; j++) {

                    if ( lst.get(j).product_id.equalsIgnoreCase(id) ) {
                        p = lst.get(j);
                        break;
                    }
                }
            }
        }

        if ( p == null ) {

            int len1 = hots.size();

            for (int j=0; j< len1; j++) {
                if ( !hots.get(j).enabled ) {
                    continue;
                }

                if ( hots.get(j).product_id.equalsIgnoreCase(id) ) {
                    p = hots.get(j);
                    break;
                }
            }
        }

        return p;
    }

    /**
     * Uses the same order as getProductById (products, categories, hots), unlike getIndex, which
     * checks hots before categories.
     */
    public AdGood getProductBySerialIndex(long serial_index) {

        int len = products.size();

        int i = 0;

        AdGood p = null;

        for (i=0; i< len ; i++) {
            if ( !products.get(i).enabled ) {
                continue;
            }

            if ( products.get(i).serial_index != serial_index ) {
                continue;
            }

            p = products.get(i);
            break;
        }

        if ( p == null ) {

            int len1 = categorys.size();

            for (i=0; i< len1; i++) {

                AdCategory category = categorys.get(i);

                List<AdGood> lst = category.products;

                int len2 = lst.size();

                for (int j=0; j< len2; j++) {
                    AdGood good = lst.get(j);

                    // 没有设置序号时由条码生成
                    if ( (good.serial_index == 0) && (!TextUtils.isEmpty(good.jan)) ) {
                        // This writes back into the item. Every category item scanned that has
                        // serial_index 0 and a barcode gets a serial from that barcode, not only
                        // the one that matches.
                        good.serial_index = AppContext.parseNumber(good.jan);
                    }

                    if ( good.serial_index == serial_index ) {
                        p = lst.get(j);
                        break;
                    }
                }
            }
        }

        if ( p == null ) {

            int len1 = hots.size();

            for (int j=0; j< len1; j++) {
                if ( !hots.get(j).enabled ) {
                    continue;
                }

                if ( hots.get(j).serial_index != serial_index ) {
                    continue;
                }

                p = hots.get(j);
                break;
            }
        }

        return p;
    }

    /**
     * Searches only the flat products list and skips disabled items.
     */
    public AdGood getProductByPid(String product_id) {

        if ( TextUtils.isEmpty(product_id) ) {
            return null;
        }

        int len = products.size();

        int i = 0;

        AdGood p = null;

        for (i=0; i< len ; i++) {
            if ( !products.get(i).enabled ) {
                continue;
            }

            if ( products.get(i).product_id.equalsIgnoreCase(product_id) ) {
                p = products.get(i);
                break;
            }
        }

        return p;
    }

    /**
     * Searches only the flat products list and returns the first id match, whether it is enabled
     * or not.
     */
    public AdGood getProductByPid(String product_id, boolean is_check_enabled) {

        if ( TextUtils.isEmpty(product_id) ) {
            return null;
        }

        int len = products.size();

        int i = 0;

        AdGood p = null;

        for (i=0; i< len ; i++) {
            if ( products.get(i).product_id.equalsIgnoreCase(product_id) ) {
                p = products.get(i);
                break;
            }
        }

        return p;
    }
}
