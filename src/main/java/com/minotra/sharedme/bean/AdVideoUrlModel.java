/*
 * Describes one queued media download. getAdVideoUrlModel maps an http URL to a final file and a
 * ".tmp" file in the app's storage directory, both named by the URL's MD5, or takes an absolute
 * path as its own file. A per-item handler latches bTimeout ten seconds after Start or after the
 * last add, and the queue polls it through isTimeout. An item counts as done when its final file
 * exists, and save2File renames the temporary file into place.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.os.Message;

import com.minotra.sharedme.AppContext;

import java.io.File;

import unnamed.DigestUtil;

public class AdVideoUrlModel {
    public String url;
    public String fileName;
    public String fileName_tmp;
    public String fileMd5Key;
    public long download;
    public long total;
    public boolean done;
    public String id = "";
    public boolean isDoneAndRunIt = true;
    public int redo_count = 0;
    public static AdVideoUrlModel getAdVideoUrlModel(String url) {
        if (url == null) {
            return null;
        }
        String md5 = DigestUtil.md5(url);
        if (url.toLowerCase().startsWith("http")) {
            // The extension is everything from the last dot in the whole URL, e.g. ".../clip.mp4"
            // gives ".mp4"; with no dot, substring(-1) throws.
            String ext = url.substring(url.lastIndexOf("."));
            final String str_filename = AppContext.sdcardDir + "/" + md5 + ext;
            final String str_filename_tmp = AppContext.sdcardDir + "/" + md5 + ".tmp";
            final String str_filename_err = AppContext.sdcardDir + "/" + md5;

            // A file stored under the bare MD5 name is first moved to the final name; if that
            // rename fails, the URL is rejected.
            File in_file = new File(str_filename_err);
            if(in_file.exists()){
                File out_file = new File(str_filename);
                if(!in_file.renameTo(out_file)) return null;
            }

            AdVideoUrlModel adVideoUrlModel = new AdVideoUrlModel();
            adVideoUrlModel.fileMd5Key = md5;
            adVideoUrlModel.fileName = str_filename;
            adVideoUrlModel.fileName_tmp = str_filename_tmp;
            adVideoUrlModel.url = url;
            return adVideoUrlModel;
        }else if(url.startsWith("/")){
            //全路径
            AdVideoUrlModel adVideoUrlModel = new AdVideoUrlModel();
            // Local paths get no temporary file; the queue never downloads them.
            adVideoUrlModel.fileMd5Key = md5;
            adVideoUrlModel.fileName = url;
            adVideoUrlModel.fileName_tmp = null;
            adVideoUrlModel.url = url;
            return adVideoUrlModel;
        }
        return null;
    }
    public long getTotal() {
        return total;
    }

    public long startTime;

    public final int WHAT_TIMEOUT = 92201;
    public boolean bTimeout = false;
    /**
     * Fires ten seconds after the last Start or add and latches bTimeout, which only Start clears.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(handler.hasMessages(WHAT_TIMEOUT)){
                handler.removeMessages(WHAT_TIMEOUT);
            }

            bTimeout = true;
            super.handleMessage(msg);
        }
    };
    public boolean isTimeout(){
        return bTimeout;
    }
    public void Start() {
        bTimeout = false;
        if( handler.hasMessages(WHAT_TIMEOUT)) {
            handler.removeMessages(WHAT_TIMEOUT);
        }
        //启动10秒超时
        handler.sendEmptyMessageDelayed(WHAT_TIMEOUT,10000);
    }

    public void add(long downloaded, long ftotal) {
        this.total = ftotal;
        add(downloaded);
    }
    public void add(long bytes) {
        // After a timeout, further bytes are ignored and the timer is not re-armed.
        if(bTimeout ) return;
        this.download += bytes;
        if( handler.hasMessages(WHAT_TIMEOUT)) {
            handler.removeMessages(WHAT_TIMEOUT);
        }
        //启动10秒超时
        handler.sendEmptyMessageDelayed(WHAT_TIMEOUT,10000);
    }
    public long getDownload() {
        return download;
    }
    /**
     * Percentage download*100/total truncated, e.g. 750 of 1000 gives 75. With an unknown total,
     * or a count past total, it returns the raw byte count.
     */
    public long getPer() {
        long per  = download;
        if(total>0 && download <= total){
            per  = (int)(download*100/(total*100*0.01));
        }
        return per;
    }

    public void addRedo(){
        redo_count++;
    }
    public int getRedo_count(){
        return redo_count;
    }
    public boolean isDone() {
        if (new File(fileName).exists()) {
            return true;
        } else {
            return false;
        }
    }
    //下载完成
    public boolean save2File(){
        // Returns false when the rename fails, leaving the temporary file where it is.
        boolean ret = true;
        File out_file = new File(fileName);
        File in_file = new File(fileName_tmp);
        if(!in_file.renameTo(out_file)) {
            ret = false;
        }
        return ret;
    }
    /**
     * Deletes the final file if present; returns true when there was nothing to delete.
     */
    public boolean clean(){
        boolean ret = true;
        if (isDone()) {
            File file = new File(fileName);
            ret = file.delete();
        }
        return ret;
    }
}
