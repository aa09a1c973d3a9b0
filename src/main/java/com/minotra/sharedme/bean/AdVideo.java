/*
 * Keeps a shared download queue of ad media, keyed by each URL's MD5 key, and fetches one file at
 * a time from a handler tick. StartAdVideo adds an AdVideoUrlModel to the map and schedules the
 * tick two seconds out. Each tick either watches the current download's timeout flag or calls
 * DowndataProcess to pick the next unfinished item and stream it to its temporary file. Progress
 * goes to the registered IDownloadCallback listeners. When an operator client id is set and the
 * app's websocket is open, progress also goes to that client as a JSON status message.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.sharedme.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import unnamed.StringUtils;

public class AdVideo extends AdUrl{
    public static AdVideo instance;
    public String TAG = "AdVideo";
    /**
     * Queue of pending and finished items keyed by fileMd5Key, so adding the same URL twice keeps
     * a single entry.
     */
    public HashMap<String, AdVideoUrlModel> adVideoUrlModelHashMap = new HashMap<>();

    public AdVideoUrlModel curAdVideoUrlModel;
    /**
     * okcount is recounted on each scan as the finished items seen. count grows by one per new key
     * and is cleared only by Reset, so it stays the same after finished entries leave the map.
     */
    public int okcount = 0; public int count = 0;
    /**
     * Empties the queue and counters and cancels any request in flight. The scheduled tick stays
     * queued, so the next tick finds an empty map and just reschedules.
     */
    public  void Reset(){
        adVideoUrlModelHashMap.clear();
        okcount = 0;
        count = 0;
        curAdVideoUrlModel = null;
        downloadedSent = false;
        isDownloading = false;
        try {
            if( curDownloadObj != null){
                curDownloadObj.cancel();
                curDownloadObj = null;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Creates the shared instance on the first call.
     */
    public static AdVideo getInstance() {
        if (instance == null) {
            instance = new AdVideo();
        }
        return instance;
    }

    public boolean isDownloading = false;
    /**
     * Message code for the scheduler tick; most reschedules first remove pending copies so one
     * tick stays queued.
     */
    public final int WHAT_DOWNLOAD = 5768;

    /**
     * While a download runs, the tick only checks the current item's timeout flag. A timeout
     * clears isDownloading so a later tick picks again, and the stale request is cancelled when
     * DowndataProcess starts the next one. Otherwise the tick runs DowndataProcess. Either way the
     * next tick is queued two seconds later.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler.hasMessages(WHAT_DOWNLOAD)) {
                handler.removeMessages(WHAT_DOWNLOAD);
            }
            if (isDownloading) {
                //每2秒检查是否下载过期
                if (curAdVideoUrlModel != null && curAdVideoUrlModel.isTimeout()) {
                    isDownloading = false;
                }

                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 2000);
            } else {
                DowndataProcess();

                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 2000);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Set by the no-argument StartAdVideo and cleared by setOper_client_id. When the queue next
     * runs empty, it triggers one final "OK" status and is then cleared.
     */
    public boolean downloadedSent = false;

    /**
     * Handle of the request in flight, cancelled before a new one starts and by Reset.
     */
    public Future<File> curDownloadObj = null;
    /**
     * Last percentage reported to the operator, so an unchanged percentage is not resent.
     */
    public int last_per = 0;

    /**
     * URL of the latest StartAdVideo call, recorded even when the URL is then rejected.
     */
    public String ori_url = null;

    public void StartAdVideo(String _url) {
        StartAdVideo(_url,true);
    }
    public String getOriUrl(){
        return ori_url;
    }
    public String jsonHasmap(){
        String InfoListJson = new Gson().toJson(adVideoUrlModelHashMap);
        return InfoListJson;
    }

    /**
     * Listeners by caller-chosen id; registering again with the same id replaces the earlier
     * listener.
     */
    public HashMap<String, IDownloadCallback> callback = new HashMap<>();

    public void setDownloadCallback(String id, IDownloadCallback callback) {
        this.callback.put(id, callback);
    }

    /**
     * This class calls onComplated, onProgressMsg and onProgress on registered listeners.
     */
    public interface IDownloadCallback {
        void onStart(String url, String fileName);

        void onProgress(String url, String fileName, String progressText);

        void onProgressMsg(String url, String fileName, String msg);

        void onComplated(String url, String fileName);

        void onError(Throwable throwable,String fileName);
    }
    /**
     * Tells every listener a file is complete, but only when download has reached total; callers
     * pass 100 and 100, so the check passes.
     */
    private void FireDownloadCallback(String url, String fileName, long download, long total) {
        if(callback == null) return;
        Set<String> ids = callback.keySet();
        for (String key : ids) {
            IDownloadCallback cb = callback.get(key);
            if (cb != null) {
                if (download >= total) {
                    cb.onComplated(url, fileName);
                }
            }
        }
    }
    public String oper_client_id = null;
    public void setOper_client_id(String client_id){
        oper_client_id = client_id;
        downloadedSent = false;
    }
    private void SendDownloadProcessStatus(int okcount, int count, long download, long total){
        SendDownloadProcessStatus(okcount,count,download,total ,null);
    }
    /**
     * The text is "n/count", where n is okcount+1, the item being fetched. With a known total, the
     * percentage is appended, e.g. 2 done of 5 and 300 of 1200 bytes gives "3/5 - [25%]". It is
     * sent only when the percentage differs from last_per or equals 100. The "ok" marker turns the
     * text into "OK" but still needs one of those two conditions.
     */
    private void SendDownloadProcessStatus(int okcount, int count, long download, long total, String forSendStr){
        if(oper_client_id == null) return;
        if(AppContext.webSocket== null ) return;
        if(! AppContext.webSocket.isOpen() ) return;
        boolean bSend = false;

        String _forSendStr = String.format("%d/%d", okcount+1, count);
        if(total > 0) {
            // total*100*0.01 is total as a double, so this is download*100/total truncated; 999 of
            // 1000 gives 99.
            int per = (int) (download * 100 / (total * 100 * 0.01));
            if(per != last_per) {
                last_per = per;
                bSend = true;
            }
            if(per == 100){
                bSend = true;
            }
            _forSendStr = String.format("%s - [%s]", _forSendStr, per + "%");
        }
        if( forSendStr!=null && forSendStr.equalsIgnoreCase("ok")){
            _forSendStr = "OK";
        }
        String strJson = "";
        //status 向质机器报告download进度  文件总数+进度%
        String status =_forSendStr;
        strJson = "{\"deivce_id\":\"" + AppContext.deviceId + "\", \"status\":\"" + status + "\"}";
        //返回质机器  终端状态
        String backJson = "{\"type\":\"" + AdProductDataStatusMeta.TAG_TYPE + "_ret\",\"to_client_id\":\"" + oper_client_id + "\",\"content\":\"" + strJson + "\",\"to_client_name\":\"" + oper_client_id + "\"}";
        // strJson always starts with "{", so backJson is rebuilt to embed the payload as a nested
        // object instead of a quoted string.
        if(strJson.contains("{") || strJson.contains("[")){
            backJson = "{\"type\":\"" + AdProductDataStatusMeta.TAG_TYPE + "_ret\",\"to_client_id\":\"" + oper_client_id + "\",\"content\":" + strJson + ",\"to_client_name\":\"" + oper_client_id + "\"}";
        }
        // Logged even when the message is then skipped.
        StringUtils.log("Rev and Send RET: ", backJson);
        if(!bSend) return;
        AppContext.webSocket.send(backJson);
    }
    /**
     * Reports the current item to the operator and to every listener. per is download*100/total
     * truncated, or the raw byte count when total is unknown. For example, 512 of 2048 bytes with
     * 1 of 4 done gives "2/4 [25%]" and "25".
     */
    private void FireDownloadProcessCallback(String url, String fileName, long download, long total) {
        SendDownloadProcessStatus(okcount,count,download,total);  ///向天气机器回复状态

        if(callback == null) return;
        Set<String> ids = callback.keySet();
        for (String key : ids) {
            IDownloadCallback cb = callback.get(key);
            if (cb != null) {

                long per = download;
                if(total>0){
                    per  = (int)(download*100/(total*100*0.01));
                }
                cb.onProgressMsg(url, fileName, "" + (okcount + 1) + "/"+count+" ["+per+"%]");

                cb.onProgress(url, fileName, String.valueOf( per) );
            }
        }
    }

    /**
     * 添加下载url
     */
    public void StartAdVideo(String _url, boolean loop)
    {
        // Delegates with run set, so the queue tick is scheduled.
        StartAdVideo(_url,loop,true);
    }

    /**
     * 从列表找到一个可以下载的对象
     */
    private void DowndataProcess() {
        // Each scan recounts finished items from zero and takes the first unfinished entry in
        // HashMap iteration order, which is not insertion order.
        okcount = 0;
        curAdVideoUrlModel = null;
       Iterator<String> keys = adVideoUrlModelHashMap.keySet().iterator();
       while(keys.hasNext()){
           String key = keys.next();
           AdVideoUrlModel k = adVideoUrlModelHashMap.get(key);
           // Items with the done flag (retries used up, or a local path) are counted and removed.
           // Items whose final file exists are counted but stay in the map.
           if(k.done || k.isDone()){
               okcount++;
               if( k.done )
                  try{
                     keys.remove();
                  }catch (Exception e){};
               continue;
           }
           if(curAdVideoUrlModel == null){
               curAdVideoUrlModel = k;
               continue;
           }
       }
       // Nothing is left to fetch, so the single "OK" status is sent if one was requested, and
       // polling continues.
       if(curAdVideoUrlModel==null){
           if(downloadedSent){
               downloadedSent = false;
               SendDownloadProcessStatus(okcount,count,100,100,"ok");
           }
           //所有任务处理完
           if (handler.hasMessages(WHAT_DOWNLOAD)) {
               handler.removeMessages(WHAT_DOWNLOAD);
           }
           handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,2000);
           return;
       }
       // A local-path item is never downloaded. Its file is missing when it is picked, so it is
       // marked done and leaves the queue on the next scan, and the tick only reschedules.
       if(curAdVideoUrlModel.url.startsWith("/")){
           curAdVideoUrlModel.done = true;
           if (handler.hasMessages(WHAT_DOWNLOAD)) {
               handler.removeMessages(WHAT_DOWNLOAD);
           }
           handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,2000);
           return;
       }

       // Marks the queue busy so ticks only watch the timeout, then arms the item's ten-second
       // no-progress timer.
       isDownloading = true;
       curAdVideoUrlModel.Start();

       try{
          // Cancels any earlier request, including one abandoned after a timeout.
          if(curDownloadObj != null) {
              curDownloadObj.cancel();
              curDownloadObj = null;
          }
       }catch (Exception e){
           e.printStackTrace();
       }
        // Streams the body into fileName_tmp and renames it to the final name only on completion,
        // so isDone never sees a partial file.
        curDownloadObj = AsyncHttpClient.getDefaultInstance().executeFile(new AsyncHttpGet(curAdVideoUrlModel.url), curAdVideoUrlModel.fileName_tmp, new AsyncHttpClient.FileCallback(){
                    @Override
                    public Object clone() throws CloneNotSupportedException {
                        return super.clone();
                    }
                    @Override
                    public void onConnect(AsyncHttpResponse response) {
                        super.onConnect(response);
                    }
                    @Override
                    public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
                        // Each progress event updates the item's byte count and total and restarts
                        // its timeout timer.
                        if(curAdVideoUrlModel!=  null) {
                            curAdVideoUrlModel.add(downloaded, total);
                            FireDownloadProcessCallback(curAdVideoUrlModel.url, curAdVideoUrlModel.fileName, downloaded,total);
                        }
                        super.onProgress(response, downloaded, total);
                    }
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse response, File result) {
                        // A failed fetch counts one retry. On the eleventh failure the item is
                        // marked done, so the next scan drops it, and 100% is reported.
                        if (result == null && curAdVideoUrlModel != null) {
                            curAdVideoUrlModel.addRedo();
                            if (curAdVideoUrlModel.getRedo_count() > 10) {
                                curAdVideoUrlModel.done = true;
                                FireDownloadProcessCallback(curAdVideoUrlModel.url, curAdVideoUrlModel.fileName, 100, 100);
                            }
                        }
                        if(result!= null && curAdVideoUrlModel != null ){
                            //重命名完全下载的文件名到正式文件名
                            if(curAdVideoUrlModel.save2File()) {
                                // Listeners hear of completion only when the item was added with
                                // loop true.
                                if(curAdVideoUrlModel.isDoneAndRunIt)
                                    FireDownloadCallback(curAdVideoUrlModel.url, curAdVideoUrlModel.fileName,  100, 100);
                            }
                        }
                        // Clearing the flag lets a later tick, the first one three seconds out,
                        // pick the following item.
                        isDownloading = false;
                        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 3000);
                    }
                }  );
    }
    /**
     * 添加下载url
     */
    public void StartAdVideo(String _url, boolean loop, boolean run)
    {
        final String url = _url;
        StringUtils.log("StartAdVideo=",url);
        ori_url = url;
        AdVideoUrlModel a = AdVideoUrlModel.getAdVideoUrlModel(url);
        // URLs that are neither http nor an absolute path are ignored.
        if(a==null) return;
        a.isDoneAndRunIt = loop;
        // When loop is set, a file already on disk is reported complete at once; the item is still
        // queued, and the next scan counts it as finished.
        if( a.isDone() && a.isDoneAndRunIt) {
            FireDownloadCallback(url, a.fileName,  100, 100);
        }
        // Only a new MD5 key adds to count, so repeated calls for one URL do not raise the total.
        if(!adVideoUrlModelHashMap.containsKey(a.fileMd5Key)){
            adVideoUrlModelHashMap.put(a.fileMd5Key, a);
            count++;
        }
        // With run false the item is only queued and waits for a tick scheduled elsewhere.
        if(run){
            if (handler.hasMessages(WHAT_DOWNLOAD)) {
                handler.removeMessages(WHAT_DOWNLOAD);
            }
            handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 2000);
        }
    }
    /**
     * Asks for one final "OK" status once the queue drains, and schedules the tick two seconds
     * out.
     */
    public void StartAdVideo(){
        downloadedSent = true;
        if (handler.hasMessages(WHAT_DOWNLOAD)) {
            handler.removeMessages(WHAT_DOWNLOAD);
        }
        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 2000);
    }
}
