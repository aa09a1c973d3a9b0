/*
 * Applies ad configuration pushed as a message. Config stores the raw JSON, and either Process or
 * ProcessUrl parses it as SayMeta and reads its content. Process copies name/value pairs from the
 * content's urls array into the AppContext.adGoods config. ProcessUrl downloads the last listed
 * URL to a file, loads it as AdGoods and merges its config when the datatype matches. The download
 * result passes through the handler to fireProcessResult, which replies to the sending client with
 * OK or ERROR.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.minotra.sharedme.AppContext;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DigestUtil;
import unnamed.DateUtil;
import unnamed.StringUtils;

public class AdConfigMeta extends Meta{
	public String data=null;
	public Meta meta;
	public String content;
	/**
	 * Bound to the thread that builds the instance, so fireProcessResult runs on that thread's
	 * looper; arg1 carries the download status.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			fireProcessResult(message.arg1);
		}
	};
	
	public static AdConfigMeta instance;
	public static String TAG_TYPE = "ad_config";
	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static AdConfigMeta getInstance() {
		if (instance==null) {
			instance = new AdConfigMeta();
		}
		return instance;
		
	}

	public void Config(String params)
	{
		data = params ;
	}

	public void Process()
	{
		
		if(TextUtils.isEmpty(data)) return;
		
		Gson gs = new Gson();
		
		SayMeta meta2 =  gs.fromJson(data, SayMeta.class);
		String content = meta2.content;
		
		// Any parse error ends processing silently; pairs applied before it remain.
		try {
		JSONObject obj = new JSONObject( content);
		
		// each entry of "urls" is a name/value pair for the ad config
		if (obj.has("urls")) {		
			JSONArray adurls = obj.optJSONArray("urls");
			if(adurls!=null){
				for (int index=0; index<adurls.length(); index++) {
					JSONObject robot = adurls.optJSONObject(index);
					if(robot ==null ) continue;
					// Entries without a name are skipped; a missing value is passed as null.
					String s_name = robot.optString("name", null);
					String s_value = robot.optString("value", null);
					if (s_name != null) {
					      AppContext.adGoods.data.config.setNameValue(s_name, s_value);
					}
				}
			 }
				
			}	
		}
		catch(Exception e)
		{
		}
		
	}

	public void ProcessUrl(Meta meta)
	{

		if(TextUtils.isEmpty(data)) return;
		Gson gs = new Gson();
		
		SayMeta meta2 =  gs.fromJson(data, SayMeta.class);
		String content = meta2.content;
		
			// Kept so fireProcessResult can address the reply to this meta's sender.
			this.meta = meta;
		AdUrls au = null;
			au  =StringUtils.fromJson(content, AdUrls.class);
			
			String networkUrl = null;
			// the last listed url is used
			for (AdUrl item : au.urls) {
				networkUrl = item.url;
			}
			
			if (networkUrl == null) {
				return;
			}
		
			String networkUrl2 = networkUrl;
	        
	        // The file is named by the digest of the URL and written under AppContext.sdcardDir.
	        String fileName = DigestUtil.digest(networkUrl2);
	        
	        String targetFilePath = AppContext.sdcardDir + "/" + fileName;
	        
	        AsyncHttpClient downloader = AsyncHttpClient.getDefaultInstance();
	        AsyncHttpGet req = new AsyncHttpGet(networkUrl2);
	        AsyncHttpClient.FileCallback callback = new AsyncHttpClient.FileCallback() {
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse response, File result) {
					
					// Status stays 0 (ERROR) on download failure, unreadable JSON, missing adGoods
					// or a non-config datatype; only a merged and saved config sets it to 1.
					int status = 0;
					
					  if(e != null) {
						  String msg = String.valueOf(e.getMessage()).toLowerCase();
						  msg.contains("write failed");
					  	}
					  else{
						String md5Str = result.getAbsoluteFile().toString();
						if (AppContext.adGoods!=null) {
							
							AdGoods json = null;
							
							try {
								
					                         String jsonstring = DateUtil.readFile(md5Str);
					             
					                         json = (new Gson()).fromJson(jsonstring, AdGoods.class);
					     
					             } catch (Exception e2) {
					            }
					             
					             if (json!=null) {
					            	 if (json.data.datatype==AdGoodData.TAG_DATATYPE_CONFIG) {
					            		 AppContext.adGoods.data.config.fillData(json.data.config);
					            	AdGoods.save(AppContext.instance.getApplicationContext());
					            	status = 1;
					            	
					            	 }
					            }
						}
					}
					
					// Posts the status as arg1 so the reply is sent from the handler's thread.
					handler.sendMessage(handler.obtainMessage(0,status,status));
					
				}
			};
			downloader.executeFile(req, targetFilePath, callback);
        
		
	}
	
	
	/**
	 * Replies as set_ad_configs with both client ids set to from_client_id and content such as
	 * {"deivce_id":"<device id>","status":"OK"}. Nothing is sent when no meta was recorded.
	 */
	private void fireProcessResult(int ok) {
		if(meta == null) return;
		String Method = "set_ad_configs";
			String from_client_id = meta.from_client_id;
			String client_id = from_client_id;

                      String deivce_id = AppContext.deviceId;
			
			String msg_content = "{\"deivce_id\":\""+ deivce_id
					             +"\",\"status\":\""+((ok == 1)? "OK":"ERROR")
					             +"\"}";
			
			Meta.Ret(Method, from_client_id, client_id, msg_content);
	}
	
	
}
