/*
 * Relays commands received over the WebSocket to a serial device and returns the device's reply to
 * the sender. Rev parses the incoming SayMeta, works out the expected reply prefix RET, writes the
 * command to serial and arms a 3-second timeout on the main-looper handler. Serial lines arrive
 * through the listener registered in the constructor; doConfigData cancels the timeout on a line
 * starting with RET and sends it back, otherwise the timeout sends ERROR. Replies go to the sender
 * stored by the latest Rev call.
 */
package com.minotra.sharedme.bean;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.minotra.sharedme.AppContext;

import unnamed.ConfigListener;
import unnamed.StringUtils;

public class WCommandMeta extends Meta {
	public static WCommandMeta instance;
	public final int WHAT_TIMEOUT = 0x9898;
	public String content;
	public String device_id;
	public String version;
	
	/**
	 * Addresses the reply to meta.from_client_id; without an AppContext.webSocket the message is
	 * dropped without error.
	 */
	public static void SendData(String ACT, Meta meta, String data) {    
		if (meta == null) return;
		
		SayMeta testMeta = new SayMeta();
		testMeta.type = ACT;
		testMeta.to_client_id = meta.from_client_id;
		testMeta.content = data;
		String json_String = new Gson().toJson(testMeta);
		 
		if (AppContext.webSocket == null) {
			return;
		} else
			AppContext.webSocket
					.send(json_String);

	}

	public static void SendData(String ACT, Meta meta, Object data) {

		if (data == null) return;
		SendData(ACT, meta, new Gson().toJson(data)
 );

	}
	
	private void doConfigData(String line){
		 if(line==null) return; 
		
		if (line.startsWith("OK")) {
			
			
			if (line.startsWith(RET)) {
				mHandler.removeMessages(WHAT_TIMEOUT);
				 
			if (line.startsWith("OKTYP")) {
				 // The three inquiry replies are cut to the single character after their
				 // five-letter prefix, so OKTYP3 is sent as 3; other replies go out whole.
				 line = line.substring(5, 6);
			} else if (line.startsWith("OKWKM")) {
				line = line.substring(5, 6);
		
			} else if (line.startsWith("OKPTM")) {
				line = line.substring(5, 6);
				 
			}
				SendData("RW" + AppContext.deviceId, WCommandMeta.getInstance().meta, line);
			}
			return;
		}
	}
	
	
	
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				 
			
			case WHAT_TIMEOUT:
				WCommandMeta.SendData("RW" + AppContext.deviceId, WCommandMeta.getInstance().meta, "ERROR");
				 break;
			 
		
			default:
				break;
			}

			// Clears any further queued timeouts so one expiry produces a single ERROR.
			mHandler.removeMessages(msg.what);
			super.handleMessage(msg);
		}
	};
	 
	
	public WCommandMeta() {
		super();
		
		AppContext.instance.setConfigListener(
				new ConfigListener() {

					@Override
					public void fireConfig(String line) {
						doConfigData(line);						
						
					}

				});
		 
	}
	
	public static WCommandMeta getInstance() {
		if (instance == null)
			instance = new WCommandMeta();
		return instance;
	}
	
   public Meta meta=null;
   public String data;
	public void Rev(String line)
	{
		this.data=line;
		SayMeta meta = StringUtils.fromJson(line,
				SayMeta.class);
		this.meta=meta;
		this.content= meta.content ;
		this.device_id=meta.type.substring(1);
		// Default expected reply is OK plus the command, so content X gives OKX.
		this.RET=("OK"+this.content);
		if (this.content.startsWith("INQTYP")) {
			this.RET="OKTYP";
		}
		if (this.content.startsWith("INQWKM")) {
					this.RET="OKWKM";
		}
		if (this.content.startsWith("INQPTM")) {
			this.RET="OKPTM";
		}	
		
		// "command|expected reply" overrides the default reply prefix
		if (this.content.contains("|")) {
			 String[] strs=this.content.split("\\|" );
			 if (strs.length==2) {
				 this.content=strs[0];
				 this.RET=strs[1];
			}
		}
		AppContext.instance.writeSerial(this.content);
		
		// 3000 ms is the wait for a matching serial line; doConfigData removes this message when
		// one arrives.
		mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT, 3000);
	}
	
	public String RET=null;
	
	
	
	
}
