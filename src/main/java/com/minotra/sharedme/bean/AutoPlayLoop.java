/*
 * Builds the auto-play playlist from the comma-separated product ids in
 * AppContext.adGoods.data.runer. For each product with media, load stores the video or play image,
 * mapped to a local file name when a model can be built, and its product id under a running index.
 * The next-item methods step one shared cursor round the list, and canAutoPlay checks that the
 * current time lies strictly between the stored start and end dates. setAutoplayPids writes new
 * ids and dates back, saves them and reloads.
 */
package com.minotra.sharedme.bean;

import android.text.TextUtils;
import android.util.SparseArray;

import com.minotra.sharedme.AppContext;

import java.util.Date;

import unnamed.DateUtil;

public class AutoPlayLoop {
    public static AutoPlayLoop instance;
    public static AutoPlayLoop getInstance(){
        if(instance == null){
            instance = new AutoPlayLoop();
        }
        return instance;
    }
    public SparseArray<String> autoplayUrls = new SparseArray<>();
    public SparseArray<String> indexToPid = new SparseArray<>();
    public String date_end;
    public String date_start;
    /**
     * Each construction replaces the singleton and loads at once, so AppContext.adGoods must
     * already hold data.
     */
    public AutoPlayLoop(){
        instance = this;
        load();
    }
    private void load(){
        autoplayUrls.clear();
        indexToPid.clear();
        autoplay_last_index = -1;
        String apids = AppContext.adGoods.data.runer.autoplaypids;
        if(TextUtils.isEmpty(apids) ) {
            return;
        }

        date_end = AppContext.adGoods.data.runer.autoplay_date_end;
        date_start = AppContext.adGoods.data.runer.autoplay_date_start;
        if(!TextUtils.isEmpty(date_start) ) {
            date_start = date_start.trim();
        }
        if(!TextUtils.isEmpty(date_end) ) {
            date_end = date_end.trim();
        }
        apids = apids.trim();
        // Spaces are stripped before splitting, so "12, 34" yields "12" and "34".
        apids = apids.replaceAll(" ", "");
        // XXXXx,XXXXXXX,XXXX
        String [] pids = apids.split(",");
        if( pids.length == 0) return;
        int index = -1;
        for(String pid : pids){
            AdGood g = AppContext.adGoods.data.getProductByPid(pid,true);
            if(g != null) {
                String video = g.getVideoUrl();
                if (video == "") video = g.getPlayImage();
                if( TextUtils.isEmpty(video) ) continue;
                // The index advances only for products with media, so indexes count playable
                // products, not positions in the id list.
                index++;
                autoplayUrls.put(index,video);
                AdVideoUrlModel ad =  AdVideoUrlModel.getAdVideoUrlModel(video);
                // When no model can be built, the raw URL stays in the list with no pid; otherwise
                // it is replaced by the model's file name.
                if(ad == null) continue;
                autoplayUrls.put(index, ad.fileName);
                indexToPid.put(index,pid);
            }
        }
    }
    /**
     * Both bounds are exclusive, and any exception while parsing or comparing returns false.
     */
    public boolean canAutoPlay(){
        try{
            Date date1 = DateUtil.parse(date_start);
            Date date2 = DateUtil.parse(date_end);
            Date curDate = new Date();
            long big_date = curDate.getTime()-date1.getTime();
            long small_date = date2.getTime()-curDate.getTime();

            if(big_date>0 && small_date>0){
                return  true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return false;
    }
    public int autoplay_last_index = -1;
    //当前播放的url对应的商品pid
    public String getLastAutoPlayUrlForPid(){
        String ret = null;
        // Reads the pid for the item last returned by getNextAutoPlayUrl; before any call the
        // index is -1 and get yields null.
        if( indexToPid.size() > autoplay_last_index) {
            String url = indexToPid.get(autoplay_last_index,null);
            if( !TextUtils.isEmpty(url) )
                return url;
        }
        return ret;
    }
    /**
     * Shares autoplay_last_index with getNextAutoPlayUrl but re-splits the raw id list, so its
     * positions count every id, not just playable ones.
     */
    public String getNextAutoPlayPid(){
        String apids = AppContext.adGoods.data.runer.autoplaypids;
        if(TextUtils.isEmpty(apids) ) return "";
        apids = apids.trim();
        apids = apids.replaceAll(" ", "");
        // XXXXx,XXXXXXX,XXXX
        String [] pids = apids.split(",");
        int size = pids.length;
        // Wraps to 0 past the end; with three ids the sequence is 0, 1, 2, 0.
        autoplay_last_index++;
        if( size<= autoplay_last_index){
            autoplay_last_index = 0;
        }
        if( size> autoplay_last_index) {
            return pids[autoplay_last_index];
        }
        return "";
    }
    /**
     * Returns null when the list is empty, since the index becomes 0 and 0 is not below size 0.
     */
    public String getNextAutoPlayUrl(){
        int  size = autoplayUrls.size();
        autoplay_last_index++;
        if( size<= autoplay_last_index){
            autoplay_last_index = 0;
        }
        if( size> autoplay_last_index) {
            String url = autoplayUrls.get(autoplay_last_index,null);
            if( !TextUtils.isEmpty(url) )
                return url;
        }
        return null;
    }

    /**
     * Stores the dates and ids, persists the goods data, then reloads, which resets the cursor to
     * -1.
     */
    public void setAutoplayPids(String pids,String start,String end){
        setDateStartAndEnd(start,end);
        AppContext.adGoods.data.runer.autoplaypids = pids;
        AdGoods.save(AppContext.instance);
        load();
    }
    private void setDateStartAndEnd(String start,String end){
        AppContext.adGoods.data.runer.autoplay_date_start = start;
        AppContext.adGoods.data.runer.autoplay_date_end = end;
    }
    /**
     * Sets the payer fields in memory only; nothing is saved here.
     */
    public void setPayer(String cid, String phone){
        AppContext.adGoods.data.runer.pay_cid = cid;
        AppContext.adGoods.data.runer.pay_mobile = phone;
    }
}
