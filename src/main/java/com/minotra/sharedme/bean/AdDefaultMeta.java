/*
 * Takes a remote "set_ad_defaults" command and applies it in two steps. Config stores the raw
 * payload in preferences and raises a changed flag. Process later reads the payload, rebuilds the
 * AdDefaults list from it, and queues each video that is not yet downloaded, keyed by its file MD5
 * key. A Handler tick loop then downloads one queued video at a time with AsyncHttpClient and
 * rewrites the entry's url to the saved local file. Progress, completion and errors go to every
 * registered IDownloadCallback and, when a meta is held, back to the sender as JSON status replies
 * through Ret.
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
import java.util.HashMap;

import unnamed.DigestUtil;
import unnamed.StringUtils;

public class AdDefaultMeta extends Meta{
    /**
     * Created lazily by getInstance and shared by all callers, so the queue and handler below
     * exist once per process.
     */
    public static AdDefaultMeta instance;
    public Meta meta;
    public String name;
    public String url;
    public String vtype;
    /**
     * Static listener registry keyed by a caller-chosen int; registering again under the same key
     * replaces the earlier listener.
     */
    public static SparseArray<IDownloadCallback> callback = new SparseArray<>();
    /**
     * Download queue keyed by fileMd5Key, so several entries pointing at the same file queue it
     * only once.
     */
    public HashMap<String, AdVideoUrlModel> adVideoUrlModelHashMap = new HashMap<>();
    /**
     * The model being downloaded right now; the FileCallback reads it when progress or completion
     * arrives.
     */
    public AdVideoUrlModel curAdVideoUrlModel;
    /**
     * Set while a transfer is running, so handler ticks only reschedule themselves instead of
     * starting a second download.
     */
    public boolean isDownloading=false;
    public static String TAG_TYPE="set_ad_defaults";
    public interface IDownloadCallback{
        void onProgress(long per);
        void onComplated();
        void onError(Throwable e, String errMsg);
    }
    public static final String TAG_CACHE_AD_FLASH_DEFAULT="cache-ad-flash-default";

    public static AdDefaultMeta getInstance(){
        if(instance==null){
            instance=new AdDefaultMeta();
        }
        return instance;
    }
    public void setDownloadCallback(int key, IDownloadCallback callback){
        AdDefaultMeta.callback.put(key,callback);
    }

    /**
     * Only records the payload and sets the changed flag to 1; parsing and downloading wait for
     * Process. The meta is kept so status replies can be addressed to its sender.
     */
    public void Config(String data,Meta meta) {
        AppContext.putStringPref(AppContext.instance,TAG_TYPE+"_data",data);
        AppContext.putIntPref(TAG_TYPE+"_is_changed",1);
        this.meta=meta;
    }
    /**
     * Always returns one element at key 0, holding whatever the preference contains, even when
     * nothing is cached.
     */
    public static SparseArray<String> getRes(){
        String url= AppContext.getStringPref(TAG_CACHE_AD_FLASH_DEFAULT);
        SparseArray<String> videoUrlList=new SparseArray<String>();
        videoUrlList.append(0,url);
        return videoUrlList;
    }

    /**
     * Deletes the file named by the cached preference, then clears the preference so later lookups
     * find no path.
     */
    public static void removeRes(){
        String path= AppContext.getStringPref(TAG_CACHE_AD_FLASH_DEFAULT);
        File file=new File(path);
        if(file.exists()){
            file.delete();
        }
        AppContext.putStringPref(TAG_CACHE_AD_FLASH_DEFAULT,"");
    }

    public boolean isChanged(){
        if(AppContext.getIntPref(TAG_TYPE+"_is_changed")==1)return true;
        return false;
    }
    /**
     * Runs only when the flag is 1 and the stored payload is non-empty. The flag is cleared before
     * parsing, so each payload is applied once. The payload is a SayMeta JSON whose content field
     * holds the AdDefaultList JSON.
     */
    public void Process() {
        if(isChanged()){
            String data=AppContext.getStringPref(TAG_TYPE+"_data");
            if(TextUtils.isEmpty(data))return;
            AppContext.putIntPref(TAG_TYPE+"_is_changed",0);
            SayMeta sayMeta = StringUtils.fromJson(data, SayMeta.class);
            data=sayMeta.content;
            // Clears memory only; the add calls below save after each entry, and the empty-list
            // branch saves explicitly.
            AdDefaults.getInstance().clean();
            AdFlashMeta.removeRes();
            AdDefaultList adDefaultList=new Gson().fromJson(data,AdDefaultList.class);
            for(AdDefault adDefault:adDefaultList.list) {
                // The id is a digest of the url, so two entries with the same url merge into one
                // inside AdDefaults.add.
                adDefault.id= DigestUtil.digest(adDefault.url);
                adDefault.name=adDefault.url;
                AdDefaults.getInstance().add(adDefault);
                AdVideoUrlModel adVideoUrlModel=AdVideoUrlModel.getAdVideoUrlModel(adDefault.url);
                if(adVideoUrlModel!=null){
                    adVideoUrlModel.id=adDefault.id;
                    // A file that is already complete is reported finished at once and never
                    // enters the queue.
                    if(adVideoUrlModel.isDone()){
                        FireDownloadCallback(100,100);
                    }else{
                        if(!adVideoUrlModelHashMap.containsKey(adVideoUrlModel.fileMd5Key))
                            adVideoUrlModelHashMap.put(adVideoUrlModel.fileMd5Key,adVideoUrlModel);
                    }
                }
            }
            // An empty list means add never ran and nothing was saved, so the cleared list is
            // written and OK is reported right away.
            if(adDefaultList.list.size()==0){
                AdDefaults.getInstance().save();
                SendDownloadCompletedStatus();
            }
            // Starts the tick loop after one second.
            handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,1000);
        }
    }
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that first calls getInstance. Several OK or ERROR messages scheduled close together collapse
     * into a single reply, because the first one to run removes the rest. Any other message is a
     * download tick.
     */
    public  Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what==WHAT_DOWNLOAD_OK){
                handler.removeMessages(msg.what);
                SendDownloadCompletedStatus();
                return;
            }
            if(msg.what==WHAT_DOWNLOAD_ERROR){
                handler.removeMessages(msg.what);
                SendDownloadErrorStatus();
                return;
            }
            if(msg.what==WHAT_DOWNLOAD_STATUS){
                SendDownloadingStatus(""+per);
                return;
            }
            // Drops pending ticks so only the reschedule below stays queued.
            if(handler.hasMessages(WHAT_DOWNLOAD))
                handler.removeMessages(WHAT_DOWNLOAD);
            // While a transfer runs, check again each second. Otherwise start the next download
            // and tick again after five seconds.
            if(isDownloading){
                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,1000);
            }else{
                DowndataProcess();
                handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,1000*5);
            }
        };
    };
    /**
     * Takes the first queued model that is not done by both its flag and isDone(). HashMap order
     * is unspecified, so which file goes first is arbitrary.
     */
    private void DowndataProcess() {
        curAdVideoUrlModel=null;
        for(String key:adVideoUrlModelHashMap.keySet()){
            AdVideoUrlModel adVideoUrlModel=adVideoUrlModelHashMap.get(key);
            if(adVideoUrlModel!=null&&!adVideoUrlModel.done&&!adVideoUrlModel.isDone()){
                curAdVideoUrlModel=adVideoUrlModel;
                break;
            }
        }
        // Nothing is pending, so polling continues on a two-second tick. The caller's five-second
        // tick is also queued, and the next tick clears it.
        if(curAdVideoUrlModel==null){
            if(handler.hasMessages(WHAT_DOWNLOAD))
                handler.removeMessages(WHAT_DOWNLOAD);
            handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,1000*2);
            return;
        }
        if(curAdVideoUrlModel.isDone()){
            FireDownloadCallback(100,100);
            return;
        }
        // Set before executeFile so the ticks that fire during the transfer only wait.
        isDownloading=true;
        download_last = 0;
        AsyncHttpClient down = AsyncHttpClient.getDefaultInstance();
        AsyncHttpGet httpRequest=new AsyncHttpGet(curAdVideoUrlModel.url);
        AsyncHttpClient.FileCallback callback1 = new AsyncHttpClient.FileCallback() {
            @Override
            public void onProgress(AsyncHttpResponse response, long current, long total) {
                if(curAdVideoUrlModel!=null){
                    per=current;
                    // Gives a whole percentage. For example, current 512 and total 2048 gives
                    // 51200 / 2048.0 = 25. When total is unknown (0 or less), per stays the raw
                    // byte count.
                    if(total>0){
                        per=(int)(100*current/(100*total*0.01d));
                    }
                    // A status reply goes out when the percentage has risen, on the first report,
                    // or when the transfer reaches the total. A repeated 25 after 25 is therefore
                    // not sent.
                    if(per-download_last>0 || (download_last==0 || current>=total)){
                        SendDownloadingStatus(""+per);
                    }
                    FireProgressCallback(per);
                    download_last=per;
                }
                super.onProgress(response, current, total);
            }
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, File file) {
                // A null file means the transfer failed. The model counts a retry and is tried
                // again on the next tick. Once the count reaches 10 (not below 10), it leaves the
                // queue and the error is reported.
                if(file==null){
                    if(curAdVideoUrlModel!=null)
                        curAdVideoUrlModel.addRedo();
                    if(curAdVideoUrlModel.getRedo_count()<10){
                        isDownloading=false;
                        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,1000);
                    }else{
                        adVideoUrlModelHashMap.remove(curAdVideoUrlModel.fileMd5Key);
                        isDownloading=false;
                        FireErrorCallback();
                    }
                    return;
                }
                // Completion counts only once save2File() succeeds; the entry's url is then
                // replaced by the local file name. Otherwise it leaves the queue and the error is
                // reported.
                boolean ok=curAdVideoUrlModel.save2File();
                if(ok){
                    //保存成功，通知回调
                    AdDefaults.getInstance().changeUrl(curAdVideoUrlModel.id,curAdVideoUrlModel.fileName);
                    FireDownloadCallback(100,100);
                    isDownloading=false;
                    handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,1000);
                    // Sends the last percentage too, after the completion message has been
                    // scheduled.
                    SendDownloadingStatus(""+per);
                }else{
                    adVideoUrlModelHashMap.remove(curAdVideoUrlModel.fileMd5Key);
                    isDownloading=false;
                    FireErrorCallback();
                }
            }
        };
        // Downloads into the temporary file name; save2File is what turns it into the final file
        // on completion.
        down.executeFile(httpRequest, curAdVideoUrlModel.fileName_tmp, callback1);
    }
    /**
     * Last percentage reported, reset for each download so the first progress event always sends a
     * status.
     */
    public long download_last=0;
    /**
     * Shared with the handler's WHAT_DOWNLOAD_STATUS branch, which resends this value.
     */
    public long per=0;
    public final int WHAT_DOWNLOAD=0x1688;
    public final int WHAT_DOWNLOAD_OK=0x1689;
    public final int WHAT_DOWNLOAD_ERROR=0x1690;
    public final int WHAT_DOWNLOAD_STATUS=0x1691;

    /**
     * The arguments are ignored. It schedules the OK reply two seconds later, then calls
     * onComplated on every registered listener.
     */
    private void FireDownloadCallback(long current,long total) {
        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_OK,1000*2);
        if(callback==null)return;
        int ns=callback.size();
        IDownloadCallback iDownloadCallback;
        for(int i=0;i<ns;i++){
            iDownloadCallback=callback.valueAt(i);
            if(iDownloadCallback!=null){
                iDownloadCallback.onComplated();
            }
        }
    }
    /**
     * Queues a single url in the same way as one pass of Process's loop. It does not clear the
     * existing entries or set the entry's name.
     */
    public void Demo(String url){
        AdDefault adDefault=new AdDefault();
        adDefault.id= DigestUtil.digest(url);
        adDefault.url=url;
        AdDefaults.getInstance().add(adDefault);
        AdVideoUrlModel adVideoUrlModel=AdVideoUrlModel.getAdVideoUrlModel(adDefault.url);
        if(adVideoUrlModel!=null){
            adVideoUrlModel.id=adDefault.id;
            if(adVideoUrlModel.isDone()){
                FireDownloadCallback(100,100);
            }else{
                if(!adVideoUrlModelHashMap.containsKey(adVideoUrlModel.fileMd5Key))
                    adVideoUrlModelHashMap.put(adVideoUrlModel.fileMd5Key,adVideoUrlModel);
            }
        }
        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD,1000);
    }
    /**
     * Passes the same value as per: a percentage, or a byte count when the total is unknown.
     */
    private void FireProgressCallback(long current) {
        if(callback==null)return;
        int ns=callback.size();
        AdDefaultMeta.IDownloadCallback iDownloadCallback;
        for(int i=0;i<ns;i++){
            iDownloadCallback=callback.valueAt(i);
            if(iDownloadCallback!=null){
                iDownloadCallback.onProgress(current);
            }
        }
    }
    /**
     * Schedules the ERROR reply two seconds later, and gives each listener a null throwable with a
     * fixed message.
     */
    private void FireErrorCallback(){
        handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_ERROR,1000*2);
        if(callback==null)return;
        int ns=callback.size();
        AdDefaultMeta.IDownloadCallback iDownloadCallback;
        for(int i=0;i<ns;i++){
            iDownloadCallback=callback.valueAt(i);
            if(iDownloadCallback!=null){
                iDownloadCallback.onError(null,"默认视频更新失败");
            }
        }
    }
    /**
     * Each status reply is a JSON object with the device id and a status, sent with the sender's
     * client id in both id arguments. Nothing is sent when Config has not set a meta on this
     * instance.
     */
    private void SendDownloadCompletedStatus(){
        if(AdDefaultMeta.this.meta==null)return;
        Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id,"{\"deivce_id\":\""+AppContext.deviceId+"\",\"status\":\"OK\"}");
    }
    private void SendDownloadErrorStatus(){
        if(AdDefaultMeta.this.meta==null)return;
        Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id,"{\"deivce_id\":\""+AppContext.deviceId+"\",\"status\":\"ERROR\"}");
    }
    private void SendDownloadingStatus(String percent){
        if(AdDefaultMeta.this.meta==null)return;
        if(percent==null)return;
        // Turns a bare number into a percentage, so "25" becomes "25%".
        if(!percent.contains("%")) {
            percent += "%";
        }
        Ret(TAG_TYPE, meta.from_client_id, meta.from_client_id,"{\"deivce_id\":\""+AppContext.deviceId+"\",\"status\":\""+percent+"\"}");
    }
}
