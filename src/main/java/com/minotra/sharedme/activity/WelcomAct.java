/*
 * Splash screen that posts app version and device details to the server's xls_forceupdate
 * endpoint, saves the returned ad, domain, socket and expiry settings in app preferences, then
 * opens OfflineGridActivity. onCreate shows the cached ad image and calls requestForceUpdate. The
 * HTTP callback hands the JSON back to the UI thread, where onForceUpdateResult either schedules a
 * retry through the handler or saves the settings and queues the message that leads to goMainAct.
 * goMainAct reads the stored over_date and run counters, marks AppContext.started, starts the next
 * screen and finishes this one.
 */
package com.minotra.sharedme.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jstar.plus.R;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.parser.JSONObjectParser;
import com.minotra.padshow.activity.OfflineGridActivity;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.impl.BaseActivity;
import com.minotra.sharedme.view.AutofitTextView;

import java.util.Date;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.DeliverResultTask;
import unnamed.DateUtil;
import unnamed.ImageLoader;
import unnamed.ImageUtils;

public class WelcomAct extends BaseActivity{
	public Bitmap bitmap;
	public ImageView adImage;
	public ImageView logoImage;
	public LinearLayout logoLayout;
    public AutofitTextView rooterText;

	/**
	 * Remaining request attempts. onCreate resets it to 8 before the first request and each null
	 * response decrements it, so at most 8 requests are made: the first plus 7 retries.
	 */
	public int retryCount = 10;
     // message id used to retry the force-update request
     public int retryWhat = 1024 * 24;
     public String overDate = "2017-05-15";

	/**
	 * Delayed messages become actions here: what == retryWhat re-sends the request, 8192 shows
	 * msg.obj as footer text, and any other what leads to goMainAct (onCreate and
	 * onForceUpdateResult both use 1).
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == retryWhat) {
				// Dropping queued duplicates keeps it to one request per retry tick.
				handler.removeMessages(retryWhat);
				requestForceUpdate();
				return;
			}
			if (msg.what==8192) {
			   handler.removeMessages(msg.what);
			   // The footer view exists only after onCreate set the layout, so nothing is shown on
			   // the runModel 1 path or when no text was sent.
			   if (rooterText==null || msg.obj==null) {
				   return;
			 }
			   rooterText.setText(msg.obj.toString());
			   rooterText.setVisibility(View.VISIBLE);
			   return;	
			}
			goMainAct();
		}
	};

	/**
	 * Forwards a parsed response unchanged to the instance; the target method touches views, so
	 * calls belong on the UI thread.
	 */
	public static void dispatchResult(WelcomAct act, JSONObject object) {
		act.onForceUpdateResult(object);
	}
	
	/**
	 * Reads the run limits saved from earlier server responses, then starts OfflineGridActivity
	 * and finishes the splash so Back does not return here.
	 */
	public final void goMainAct() {
		boolean disable = false;
		disable = AppContext.getIntPref("disanble")==1;
		
		overDate = AppContext.getStringPref("over_date");
		
		StringBuilder sb = new StringBuilder("over_date = ");
		sb.append(overDate);
		String msg_use = sb.toString();
		
		// without a stored over date, only a limited number of runs is counted
		if (overDate.length()==0) {
			 overDate = "2018-12-01";	
			msg_use = "checkOverDate, over_date, "+overDate;
			
				// max_run is read before the default of 10 is stored, so the stored limit applies
				// from the next launch. Each launch below the limit adds one to cur_run; for
				// example, cur_run 3 with max_run 10 is saved as 4.
				int max_run = AppContext.getIntPref("max_run");
				if (max_run==0) {
					AppContext.putIntPref("max_run", 10);
				}
				int cur_run = AppContext.getIntPref("cur_run");
				if (cur_run>=max_run) {
					disable = true;
					msg_use = "checkOverDate: 2, "+cur_run+","+max_run;
				}
				else {
					AppContext.putIntPref("cur_run", ++cur_run);
		}
			
		}
		
		long cur_ms = new Date().getTime();
		
		try {
			// A parse failure, or an over date that is not later than the current time, sets
			// disable.
			Date du = DateUtil.parseDate(overDate);
			if (du.getTime()>cur_ms) {
				msg_use = overDate+">"+cur_ms+", "+du.getTime();
			}
			else {
				msg_use = overDate+"<"+cur_ms;
				disable = true;;
			}
		} catch (Exception e) {
			msg_use = e.getMessage();
			disable = true;
		}
		
			msg_use = "goMainAct2::"+disable+","+AppContext.getStartupMode();
		
		// Records in the shared AppContext that startup has run.
		AppContext.started = true;

		String run_model = "";
			SharedPreferences preferences = getSharedPreferences("sharedme", MODE_PRIVATE);
			// run_model falls back to xls when unset. Every branch below starts
			// OfflineGridActivity; usb and isFirstLogin only choose which branch does it.
			run_model = AppContext.getStringPref(this, "run_model");
			if (run_model.length()==0) {
				run_model = "xls";
			}
			if (run_model.equalsIgnoreCase("usb")) {
				     Intent intent = new Intent(WelcomAct.this, OfflineGridActivity.class);
				     startActivity(intent);
		       }
			else {
				      if (preferences.getBoolean("isFirstLogin", true)) {
					Intent intent = new Intent(WelcomAct.this, OfflineGridActivity.class);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent(WelcomAct.this,OfflineGridActivity.class);
					startActivity(intent);
				}
			}
		
		// Finishing removes the splash from the back stack.
		WelcomAct.this.finish();
	}

	/**
	 * Shows either the full ad image or the logo, never both: both start hidden and adimg_type
	 * decides which is made visible. Landscape uses the adimgl URL and portrait uses adimg; in any
	 * other orientation both stay hidden.
	 */
	public final void showAdImage() {
		adImage.setVisibility(View.GONE);
		logoImage.setVisibility(View.GONE);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
		   String imgUrl = AppContext.getStringPref("adimgl");
		   String img_type = AppContext.getStringPref("adimg_type");
		   
		   if (img_type.equalsIgnoreCase("logo")) {
			  logoImage.setVisibility(View.VISIBLE);
			  
			  ImageLoader.with(this).load(imgUrl).into(logoImage);
				// The logo width is a quarter of widthPixels, so 1080 px gives a 270 px logo; the
				// height follows the image.
				logoImage.setLayoutParams(new LinearLayout.LayoutParams(widthPixels / 4, LayoutParams.WRAP_CONTENT));
		   }
		   else {
			  adImage.setVisibility(View.VISIBLE);
		      ImageLoader.with(this).load(imgUrl).into(adImage);
		   }
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		   String imgUrl = AppContext.getStringPref("adimg");
			String img_type = AppContext.getStringPref("adimg_type");
			
			   if (img_type.equalsIgnoreCase("logo")) {
				   logoImage.setVisibility(View.VISIBLE);
				   
				   ImageLoader.with(this).load(imgUrl).into(logoImage);
				  
					// Same quarter-width sizing as the landscape branch.
					int layoutHeight = widthPixels / 4;
					logoImage.setLayoutParams(new LinearLayout.LayoutParams(layoutHeight, LayoutParams.WRAP_CONTENT));
			   }
			   else  {
			  adImage.setVisibility(View.VISIBLE);
			ImageLoader.with(this).load(imgUrl).into(adImage);
			   	} 
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.appear,R.anim.disappear);
		// When runModel is 1, no layout is set and goMainAct runs after 100 ms via message 1.
		// Otherwise the splash UI is built and the server is queried.
		if (AppContext.instance.runModel==1) {
			handler.sendEmptyMessageDelayed(1,100);
		}
		else {
			setContentView(R.layout.act_weclome);
			
			ImageUtils.bindView(this);
			rooterText = (AutofitTextView) findViewById(R.id.rooter_textView);
				this.adImage = (ImageView) findViewById(R.id.layout);
				this.logoImage = (ImageView) findViewById(R.id.image_logo);
				
				LinearLayout layoutLogo = (LinearLayout) findViewById(R.id.layout_logo);
				logoLayout = (LinearLayout) findViewById(R.id.logo_layout);
				logoLayout.setVisibility(View.GONE);
			
				// Version name and code joined by a dot, so 2.3 and 45 give 2.3.45. It stays
				// hidden unless a what 8192 message replaces and shows the text.
				String xls_rooter = AppContext.instance.getVersionName()+"."+AppContext.instance.getVersionCode();
				rooterText.setText(xls_rooter);
				rooterText.setVisibility(View.GONE);
			
			this.showAdImage();
			this.retryCount = 8;
			
			this.requestForceUpdate();
			}
	}

	@Override
	public void onDestroy() {
			
		// Frees the bitmap's pixel memory when one is held and not already recycled.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole app process rather than only leaving this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Process.killProcess(Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public final void onForceUpdateResult(JSONObject t) {
		// no response: retry while attempts remain
		if(t == null) {
			this.retryCount--;
			if (this.retryCount > 0) {
				// The handler sends the request again 1 s later. With retryCount 8, failures count
				// it down through 7 to 1 with a retry each time; the failure that reaches 0
				// schedules nothing more.
				this.handler.sendEmptyMessageDelayed(this.retryWhat, 1000);
			}
			return;
		}
		
		
		int success = t.optInt("success", 0);
		// A missing or zero success shows the server message and stops here without queuing
		// navigation.
		if (success==0) {
			AppContext.showToast(t.optString("message"));
			
			return;
		}

		JSONObject o = t.optJSONObject("data");
		
		
		// Both ad URLs are always overwritten, with optString's default when a key is absent.
		AppContext.putStringPref("adimg", o.optString("adimg_jstar"));
		AppContext.putStringPref("adimgl", o.optString("adimgl_jstar"));
		
		if (o.has("adurl")) {
			AppContext.putStringPref("adurl", o.optString("adurl"));
			AppContext.putStringPref("adurll", o.optString("adurll"));
		}
		
		// Defaults to image, so only an explicit logo switches showAdImage to the logo view.
		String adimg_type = o.has("adimg_type") ? o.optString("adimg_type","image") : "image";
		AppContext.putStringPref("adimg_type", adimg_type);
		
		String testurl = o.optString("testurl", "");
		
		AppContext.putStringPref("testurl", testurl);
		
		// domain and plus_domain are applied in separate setDomains calls, each passing the other
		// argument empty.
		if (o.has("domain")) {
			String domain = o.optString("domain", "main.service.example");
			AppConfig.setDomains(domain, "");
		}
		
		if (o.has("plus_domain")) {
			String plus_domain = o.optString("plus_domain", "extra.service.example");
			AppConfig.setDomains("",plus_domain);
		}
		
		if (o.has("auth_over")) {
        AppContext.putStringPref("auth_over", o.optString("auth_over", ""));
		}
		if (o.has("auth_over_image")) {
        AppContext.putStringPref("auth_over_image", o.optString("auth_over_image", ""));
		}
		if (o.has("auth_over_image_l")) {
        AppContext.putStringPref("auth_over_image_l", o.optString("auth_over_image_l", ""));
		}
		if (o.has("auth_over_payqrcode")) {
        AppContext.putStringPref("auth_over_payqrcode", o.optString("auth_over_payqrcode", ""));
		}
		if (o.has("auth_over_bg_color")) {
        AppContext.putStringPref("auth_over_bg_color", o.optString("auth_over_bg_color", ""));
		}
		
		// wshost and wsport keep their stored values when the response omits them. If they were
		// never stored, AppConfig.wsHost and 7272 are used.
		String pwsh = AppContext.getStringPref("wshost", AppConfig.wsHost);
		
		AppContext.putStringPref("wshost", o.has("wshost") ? o.optString("wshost",pwsh):pwsh);
		int pwsp = AppContext.getIntPref("wsport", 7272);
		AppContext.putIntPref("wsport", o.has("wsport") ? o.optInt("wsport"):pwsp);
		
		// The stored no_run flag persists. Once the server sends 1, every later response that
		// omits it also stops here, until a response sends another value.
		if (o.has("no_run")) {
			int no_run = o.optInt("no_run",0);
			AppContext.putIntPref("no_run", no_run);
		}
		
		if (AppContext.getIntPref("no_run")==1) {
			AppContext.showToast(o.optString("no_run_msg"));
			return;
		}
		
		if (o.has("dbhosturl")) {
			String dbhosturl = o.optString("dbhosturl", AppConfig.baseUrl);
			AppContext.putStringPref("dbhosturl", dbhosturl);
		}
		
		// Refreshes the ad views with the URLs and type just stored.
		showAdImage();

		String overDateMsg = "set over_date = "+o.optString("over_date");
		// over_date and disanble are saved for goMainAct to read.
		AppContext.putStringPref("over_date", o.optString("over_date"));
		
		int disanble = o.optInt("disanble",0);
		AppContext.putIntPref("disanble", disanble);
		
		
		// The 2 s delay keeps the ad on screen before message 1 triggers goMainAct.
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Posts the version, device id, stored mobile number and fixed interface and flavor values as
	 * a form to home/xls_forceupdate under AppConfig.baseUrl.
	 */
	public final void requestForceUpdate() {
		String url = AppConfig.baseUrl + "home/xls_forceupdate";
		
		Multimap params = new Multimap();
		params.add("fuc", AppContext.instance.getVersionCode());
                params.add("dt", new Date().toString());
		params.add("fun", AppContext.instance.getVersionName());
                params.add("did", AppContext.deviceId);
                params.add("um", AppContext.getStringPref("USER_MOBILE"));
                params.add("SERIAL_INTERFACE", "205");
                params.add("flavor", "jpwx198");
		
		AsyncHttpRequest request = new AsyncHttpPost(url);
		// A timeout is reported through the callback like any other failure.
		request.setTimeout(3000);
		request.setBody(new UrlEncodedFormBody(params));
		
		AsyncHttpClient downloader = AsyncHttpClient.getDefaultInstance();
		// The callback runs on the client's I/O thread, so the result is moved to the UI thread
		// via DeliverResultTask. The exception is not inspected; on failure the library passes a
		// null result, which onForceUpdateResult treats as a reason to retry.
		AsyncHttpClient.JSONObjectCallback callback = new AsyncHttpClient.JSONObjectCallback() {
				@Override
				public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject result) {
					WelcomAct.this.runOnUiThread(new DeliverResultTask(WelcomAct.this, result));
				}	
			};
		downloader.execute(request, new JSONObjectParser(), callback);
	}

}
