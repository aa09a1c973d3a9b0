/*
 * Receives an ad-timer schedule from a remote client, stores it, and downloads each referenced
 * video in turn while reporting back. Config saves the raw message in preferences and sets a
 * changed flag; Process must run afterwards to parse it, rebuild AdTimers and queue unfinished
 * AdVideoUrlModel entries. A self-rescheduling WHAT_DOWNLOAD handler message then fetches one
 * queued model at a time, guarded by isDownloading. Progress, completion and failure reach the
 * IDownloadCallback listeners and, through delayed handler messages, status replies to the client
 * in meta.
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

public class AdTimerMeta extends Meta {
	public static String TAG_TYPE = "set_ad_flash_timer";
	public static AdTimerMeta instance;
	public AdVideoUrlModel curAdVideoUrlModel;
	/**
	 * Download queue keyed by fileMd5Key; entries leave it only after ten failed attempts or a
	 * failed save.
	 */
	public HashMap<String, AdVideoUrlModel> adVideoUrlModelHashMap = new HashMap<>();
	/**
	 * True while a transfer runs, so the polling loop waits instead of starting a second download.
	 */
	public boolean isDownloading = false;
	
	public final int WHAT_DOWNLOAD = 5768;
	public final int WHAT_DOWNLOAD_OK = 5769;
	public final int WHAT_DOWNLOAD_ERROR = 5776;
	public final int WHAT_DOWNLOAD_STATUS = 5777;
	
	public static interface IDownloadCallback {
		void onComplated();
		void onError(Throwable error, String msg);
		void onProgress(long progress);
	}

	public static final String TAG_CACHE_AD_FLASH_TIMER = "cache-ad-flash-timer";

	/**
	 * Listeners keyed by task flag and shared by all instances; registering a flag again replaces
	 * its listener.
	 */
	public static SparseArray<IDownloadCallback> callback = new SparseArray<IDownloadCallback>();

	/**
	 * Supplies the from_client_id that every status reply goes to; while null, no reply is sent.
	 */
	public Meta meta;
	
	public String url;
	public String name;
	public String vtype;

	/**
	 * Last reported value, used to suppress repeated progress replies; 0 also means nothing was
	 * reported yet.
	 */
	public long download_last = 0;
	/**
	 * Raw bytes when the total size is unknown, otherwise a percentage.
	 */
	public long per = 0;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Removing pending copies collapses several completions within the 2 second delay into
			// one reply.
			if (msg.what == WHAT_DOWNLOAD_OK) {
				handler.removeMessages(msg.what);
				SendDownloadCompletedStatus();
				
			} else if (msg.what == WHAT_DOWNLOAD_ERROR) {
				handler.removeMessages(msg.what);
				SendDownloadErrorStatus();
				
			} else if (msg.what == WHAT_DOWNLOAD_STATUS) {
				SendDownloadingStatus("" + per);
				
			} else {
				if (this.hasMessages(WHAT_DOWNLOAD)) {
					this.removeMessages(WHAT_DOWNLOAD);
				}
				
				// Busy: check again in 1 second; idle: start the next download and poll again in 5
				// seconds.
				if (isDownloading) {
					this.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 1000);
					
				} else {
					DowndataProcess();
					this.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 5 * 1000);
				}
			}
		};
	};

	/**
	 * Takes the first queued model, in HashMap order, that is neither flagged done nor reports
	 * isDone, and streams it to its fileName_tmp.
	 */
	private void DowndataProcess() {
		AdVideoUrlModel adVideoUrlModel = null;
		curAdVideoUrlModel = null;
		for (String key : adVideoUrlModelHashMap.keySet()) {
			adVideoUrlModel = adVideoUrlModelHashMap.get(key);
			if (adVideoUrlModel != null && !adVideoUrlModel.done && !adVideoUrlModel.isDone()) {
				curAdVideoUrlModel = adVideoUrlModel;
				break;
			}
		}

		// Nothing left to fetch, so the loop is kept alive with a single poll in 2 seconds.
		if (curAdVideoUrlModel == null) {
			if (handler.hasMessages(WHAT_DOWNLOAD)) {
				handler.removeMessages(WHAT_DOWNLOAD);
			}
			handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 2 * 1000);
			return;
		}
		
		if (curAdVideoUrlModel.isDone()) {
			FireDownloadCallback(100, 100);
			return;
		}
		
		isDownloading = true;
		// Zeroing forces the first progress event of the new file to be reported.
		download_last = 0;
		AsyncHttpClient.getDefaultInstance().executeFile(new AsyncHttpGet(curAdVideoUrlModel.url), curAdVideoUrlModel.fileName_tmp,
				new AsyncHttpClient.FileCallback() {

					@Override
					public void onProgress(AsyncHttpResponse h, long downloaded, long max) {

						if (curAdVideoUrlModel != null) {
							AdTimerMeta.this.per = downloaded;
							

							// The divisor equals max, so this is downloaded * 100 / max; 250 of
							// 1000 bytes gives 25.
							if (max > 0) {
								// percentage of the downloaded bytes
								AdTimerMeta.this.per = (int) ((downloaded * 100) / ((100 * max) * 0.01));
							}

							// Replies only when the value grows, on the first event, or at the
							// end, avoiding duplicates for small byte steps.
							if (AdTimerMeta.this.per - download_last > 0 || download_last == 0
									|| downloaded >= max) {
								SendDownloadingStatus(AdTimerMeta.this.per + "");
							}

							FireProgressCallback(	AdTimerMeta.this.per);
							download_last =  AdTimerMeta.this.per;
						}
						super.onProgress(h, downloaded, max);
					}

					@Override
					public void onCompleted(Exception e, AsyncHttpResponse h, File f) {
						// A null file means the transfer failed; the redo counter chooses between
						// a retry after 1 second and dropping the model with an error after ten
						// attempts.
						if (f == null) {
							if (curAdVideoUrlModel != null) {
								curAdVideoUrlModel.addRedo();
							}

							if (curAdVideoUrlModel.getRedo_count() < 10) {
								isDownloading = false;
								handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 1 * 1000);
							} else {
								adVideoUrlModelHashMap.remove(curAdVideoUrlModel.fileMd5Key);
								isDownloading = false;
								FireErrorCallback();
							}
							return;
						}

						
						// The temporary file must be saved before the timer entry is pointed at
						// the local fileName.
						boolean b = curAdVideoUrlModel.save2File();

						if (b) {
							AdTimers.getInstance().changeUrl(curAdVideoUrlModel.id,
									curAdVideoUrlModel.fileName);
							FireDownloadCallback(100, 100);
							isDownloading = false;
							handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD, 1 * 1000);
							SendDownloadingStatus(	AdTimerMeta.this.per + "");
						} else {
							adVideoUrlModelHashMap.remove(curAdVideoUrlModel.fileMd5Key);
							isDownloading = false;
							FireErrorCallback();
						}
					}
				});
	}

	private void SendDownloadCompletedStatus() {
		if (meta == null)
			return;

		String device_id = AppContext.deviceId;

		String data = "{\"deivce_id\":\"" + device_id + "\",\"status\":\"OK\"}";

		Ret(	TAG_TYPE, meta.from_client_id, meta.from_client_id, data);
	}
	
	private void SendDownloadErrorStatus() {
		if (meta == null)
			return;

		String device_id = AppContext.deviceId;

		String data = "{\"deivce_id\":\"" + device_id + "\",\"status\":\"ERROR\"}";

		Ret(	TAG_TYPE, meta.from_client_id, meta.from_client_id, data);
	}
	

	/**
	 * Appends a percent sign when missing, so 42 is sent as 42%.
	 */
	private void SendDownloadingStatus(String per) {
		if (meta == null)
			return;
		
		if( per==null )
			return;
		
		if( per.contains("%") == false ) {
			per += "%";
		}

		String device_id = AppContext.deviceId;

		String data = "{\"deivce_id\":\"" + device_id + "\",\"status\":\"" + per + "\"}";

		Ret(	TAG_TYPE, meta.from_client_id, meta.from_client_id, data);

	}

	/**
	 * The arguments are not used; the OK reply is posted 2 seconds later, while listeners are told
	 * at once.
	 */
	private void FireDownloadCallback(long progress, long total) {
		handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_OK, 2 * 1000);
		if (callback == null)
			return;
		int len = callback.size();
		for (int i = 0; i < len; i++) {
			IDownloadCallback cb = callback.valueAt(i);
			if (cb != null)
				cb.onComplated();
		}
	}

	/**
	 * Posts the ERROR reply 2 seconds later and gives every listener a fixed message with a null
	 * throwable.
	 */
	private void FireErrorCallback() {
		handler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_ERROR, 2 * 1000);
		if (callback == null)
			return;
		int len = callback.size();
		for (int i = 0; i < len; i++) {
			IDownloadCallback cb = callback.valueAt(i);
			if (cb != null) {
				cb.onError(null, "默认视频更新失败");
			}
		}
	}

	private void FireProgressCallback(long per) {
		if (callback == null)
			return;
		int len = callback.size();
		for (int i = 0; i < len; i++) {
			IDownloadCallback cb = callback.valueAt(i);
			if (cb != null)
				cb.onProgress(per);
		}
	}

	public AdTimerMeta() {
	}

	public static AdTimerMeta getInstance() {
		if (instance == null) {
			instance = new AdTimerMeta();
		}
		return instance;
	}

	public static SparseArray<String> getRes() {
		SparseArray<String> result = new SparseArray<String>();

		String path = AppContext.getStringPref(TAG_CACHE_AD_FLASH_TIMER);

		result.append(	0, path);

		return result;
	}

	/**
	 * Deletes the cached file if present and blanks the stored path.
	 */
	public static void removeRes() {
		String path = AppContext.getStringPref(TAG_CACHE_AD_FLASH_TIMER);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		AppContext.putStringPref(TAG_CACHE_AD_FLASH_TIMER, "");
	}

	public void Config(String data, Meta meta) {
		AppContext.putStringPref(AppContext.instance, TAG_TYPE + "_data", data);
		AppContext.putIntPref(TAG_TYPE + "_is_changed", 1);
		this.meta = meta;
	}

	/**
	 * Runs once per Config: the flag is cleared before parsing, so a failed parse is not retried.
	 */
	public void Process() {
		if (!isChanged())
			return;

		String data = AppContext.getStringPref(TAG_TYPE + "_data");

		if (TextUtils.isEmpty(data))
			return;

		AppContext.putIntPref(TAG_TYPE + "_is_changed", 0);

		// The stored message is an envelope whose content field holds the AdTimerList JSON.
		SayMeta meta = StringUtils.fromJson(data, SayMeta.class);

		String jsonData = meta.content;

		// Cleared in memory only; each add below saves the list again.
		AdTimers.getInstance().clean();
		
		Gson gson = new Gson();
		AdTimerList adtimerList = gson.fromJson(jsonData, AdTimerList.class);
		for (AdTimer adTimer : adtimerList.list) {
			// Identity combines url, start and stop, so one video in two time slots yields two
			// entries.
			String id = adTimer.url + adTimer.start + adTimer.stop;
			String fileMd5Key = DigestUtil.md5(id);
			
			adTimer.name = adTimer.url;
			adTimer.id =   fileMd5Key;
			
			AdTimers.getInstance().add(adTimer);
			
			// Timers without a matching model stay listed but get no download.
			AdVideoUrlModel adVideoUrlModel = AdVideoUrlModel.getAdVideoUrlModel(adTimer.url);
			if (adVideoUrlModel == null) {
				continue;
			}
			
			adVideoUrlModel.id = adTimer.id;
			
			// A finished video only triggers a completion reply; pending ones are queued once per
			// fileMd5Key.
			if (adVideoUrlModel.isDone()) {
				FireDownloadCallback(100,100);
				
			} else {
				if (adVideoUrlModelHashMap.containsKey(adVideoUrlModel.fileMd5Key) == false) {
					adVideoUrlModelHashMap.put( adVideoUrlModel.fileMd5Key, adVideoUrlModel);
				}
			}
			
		}
		
		// An empty schedule reaches neither save nor a reply in the loop, so both happen here.
		if( adtimerList.list.size() == 0 ) {
			AdTimers.getInstance().save();
			SendDownloadCompletedStatus();
		}

		handler.sendEmptyMessageDelayed( WHAT_DOWNLOAD, 1000);
	}

	public boolean isChanged() {
		return AppContext.getIntPref(TAG_TYPE + "_is_changed") == 1;
	}

	public void setDownloadCallback(int taskFlag, IDownloadCallback callback) {
		AdTimerMeta.callback.put(taskFlag, callback);
	}

}
