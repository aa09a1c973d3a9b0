/*
 * Runs the device activation screen, where the device is registered with a server under the user's
 * mobile number. onCreate fills the form from saved preferences, posts the device id to
 * home/getdevice and creates a Wi-Fi provisioner; onResume starts provisioning and onPause stops
 * it. restartCountdown starts a timer on timerHandler whose ticks call submitActivation. Each
 * activation response is posted back to the UI thread through CheckActiveResultTask, and
 * handleActiveResult saves the returned data and closes the screen on success. The static call*
 * methods let other classes reach the final methods by taking the activity as an argument.
 */
package com.minotra.padshow.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jstar.plus.R;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.parser.JSONObjectParser;
import com.minotra.sharedme.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ConfigNetCallback;
import unnamed.ConfigNetCancelListener;
import unnamed.ConfigNetProvisionListener;
import unnamed.ImageUtils;
import unnamed.MobileClickListener;
import unnamed.SaveButtonListener;
import unnamed.StringUtils;
import unnamed.WifiProvisioner;

public class ConfigNetActivity extends Activity {

	public static final String TAG = ConfigNetActivity.class.getSimpleName();

	public int status = 0;

	/**
	 * 配网功能对象
	 */
	public WifiProvisioner wifiHelper;

	/**
	 * Carries one parsed activation response from the HTTP callback thread to the UI thread,
	 * because handleActiveResult reads and writes views.
	 */
	class CheckActiveResultTask implements Runnable{

		private JSONObject resp;

		CheckActiveResultTask(JSONObject resp) {
			this.resp = resp;
		}
		@Override
		public void run() {
			handleActiveResult(resp);
		}
	}

	/**
	 * Brings the configuration panel to the front, fades it in over 1000 ms and shows a 300x300 QR
	 * bitmap of a URL holding the device id and websocket host and port.
	 */
	public final void showQrCode(){
		((TextView)findViewById(R.id.wificonfiginfo)).setText("请使用微信扫码进行设置操作");

		LinearLayout layoutConfig = findViewById(R.id.layout_wificonfig);
		layoutConfig.bringToFront();
		fadeIn(layoutConfig);
		
		String base = AppConfig.wsHost;
		// With no saved "wsport" preference the URL carries "&wsport=7272".
		int port = AppContext.getIntPref("wsport", 7272);
		String url = new StringBuilder("http://").append(AppConfig.domain).append("/r/wxmp/device")
			.append("&id=").append(AppContext.deviceId)
			.append("&noallow_id=0")
			.append("&wshost=").append(base)
			.append("&wsport=").append(port).toString();

		//noinspection SpellCheckingInspection
		url = url + "&flavor=jpwx198";

		Bitmap qrBitmap = ImageUtils.createQrCode(url,300,300);
		ImageView imgWificonfig = findViewById(R.id.imgWificonfig);
		imgWificonfig.setImageBitmap(qrBitmap);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_net);
		
		// Each listener gets this activity; what the buttons do is decided inside those listener
		// classes.
		findViewById(R.id.close_button).setOnClickListener(new ConfigNetCancelListener(this));
		findViewById(R.id.save_button).setOnClickListener(new SaveButtonListener(this));

		String mobile = AppContext.getStringPref(this, "USER_MOBILE");
		((EditText)findViewById(R.id.txt_mobile)).setText(mobile);
		((EditText)findViewById(R.id.txt_name)).setText(AppContext.getStringPref(this, "DEVICE_NAME"));
		((EditText)findViewById(R.id.txt_group)).setText(AppContext.getStringPref(this, "DEVICE_GROUP"));
		// Once a mobile number is saved, the field is locked so later activations reuse it.
		if (!TextUtils.isEmpty(mobile)) {
			((EditText)findViewById(R.id.txt_mobile)).setEnabled(false);
		}
		((EditText)findViewById(R.id.txt_biz_title)).setText(AppContext.getBizTitle(this));
		((EditText)findViewById(R.id.txt_biz_code)).setText(AppContext.getBizCode(this));

		findViewById(R.id.mobile_textView).setOnClickListener(new MobileClickListener(this));

		// The parsed JSON reply, or a null result on failure, goes to ConfigNetCallback together
		// with this activity.
		String url = AppConfig.baseUrl + "home/getdevice";
		Multimap params = new Multimap();
		params.put("id", AppContext.deviceId);
		AsyncHttpRequest request = new AsyncHttpPost(url);
		request.setBody(new UrlEncodedFormBody(params));
		AsyncHttpClient.getDefaultInstance().execute(request,
			new JSONObjectParser(),
			new ConfigNetCallback(this));

		// Created after the views are ready; onResume runs after onCreate, so provisioning starts
		// with the listener already attached.
		wifiHelper = new WifiProvisioner(this);
		wifiHelper.listener = new ConfigNetProvisionListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (wifiHelper != null) {
			wifiHelper.stopProvisioning();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(wifiHelper != null){
			wifiHelper.startProvisioning();
		}
	}

	/**
	 * 自动激活剩余次数
	 */
	public int countdown = 5;

	/**
	 * Hides the configuration panel, reloads the saved form values and resets countdown to 5
	 * before the timer restarts.
	 */
	public final void restartCountdown(){
		LinearLayout layoutConfig = findViewById(R.id.layout_wificonfig);
		fadeOut(layoutConfig);

		String mobile = AppContext.getStringPref(this, "USER_MOBILE");
		((EditText)findViewById(R.id.txt_mobile)).setText(mobile);
		((EditText)findViewById(R.id.txt_name)).setText(AppContext.getStringPref(this, "DEVICE_NAME"));
		((EditText)findViewById(R.id.txt_group)).setText(AppContext.getStringPref(this, "DEVICE_GROUP"));

		countdown = 5;

		// The auto-registration flag is set only in xls run model.
		if (AppContext.instance.isXlsModel()) {
			AppContext.autoRegistering = true;
		}

		// 启动倒计时
		timerHandler.removeMessages(TIMER_ACTIVE);
		// Pending ticks are removed first so repeated calls never leave two tick chains, which
		// would double the activation requests.
		timerHandler.sendEmptyMessageDelayed(TIMER_ACTIVE, 1000);
	}

	/**
	 * Fills and locks the name and group fields only when success is 1 and the returned "did"
	 * equals this device id, ignoring case. Any exception is swallowed and the form is left as it
	 * was, for example a missing "success" key or a null "data" object.
	 */
	public final void applyDeviceInfo(JSONObject resp){
		try {
			if(resp.getInt("success")==1){
				JSONObject data = resp.optJSONObject("data");
				if(data.optString("did").equalsIgnoreCase(AppContext.deviceId)){
					((EditText)findViewById(R.id.txt_name)).setText(data.optString("name"));
					((EditText)findViewById(R.id.txt_group)).setText(data.optString("group"));
					((EditText)findViewById(R.id.txt_name)).setEnabled(false);
					((EditText)findViewById(R.id.txt_group)).setEnabled(false);

					AppContext.putStringPref(this, "DEVICE_NAME", data.optString("name"));
					AppContext.putStringPref(this, "DEVICE_GROUP", data.optString("group"));
				}
			}
		} catch (Exception e) {
			//ignore;
		}
	}

	public void fadeIn(View view){
		fadeIn(view, 1000);
	}

	/**
	 * The view is made visible before animating. With duration 0 it appears at once and
	 * onFadeInEnd is not called.
	 */
	public void fadeIn(View view, long duration){
		view.setVisibility(View.VISIBLE);

		if(duration == 0){
			return;
		}

		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
		oa.setDuration(duration);
		oa.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				onFadeInEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		oa.start();
	}

	/**
	 * Hook that runs after a fade-in animation ends; it does nothing here.
	 */
	public void onFadeInEnd(){

	}

	public void fadeOut(View view){
		fadeOut(view, 1000);
	}

	/**
	 * With duration 0 the view is hidden at once and onFadeOutEnd is skipped. Otherwise the view
	 * becomes GONE only after the alpha reaches 0.
	 */
	public void fadeOut(View view, long duration){
		if(duration == 0){
			view.setVisibility(View.GONE);
			return;
		}

		ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
		oa.setDuration(duration);
		oa.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
				onFadeOutEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		oa.start();
	}


	/**
	 * Hook that runs after a fade-out animation ends; it does nothing here.
	 */
	public void onFadeOutEnd(){

	}

	/**
	 * 处理服务器返回的激活结果
	 * @param result
	 */
	public final void handleActiveResult(JSONObject result){

		// A null result means the request or the JSON parse produced no object.
		if(result == null){
			AppContext.showToast(getResources().getString(R.string.text_net_disconnect));
			return;
		}
		try {
			if(result.getInt("success") ==1){
				JSONObject data = result.getJSONObject("data");

				// The room id is read as a number and stored as its decimal text, for example
				// 12345 becomes "12345".
				String room_id = Long.valueOf(data.getLong("roomid")).toString();
				AppContext.setRoomId(room_id);

				String name = data.getString("name");
				AppContext.putStringPref("DEVICE_NAME", name);
				String g = data.getString("group");
				AppContext.putStringPref("DEVICE_GROUP", g);

				// 保存业务关联信息
				AppContext.putStringPref(this, "biz_code", ((EditText)findViewById(R.id.txt_biz_code)).getEditableText().toString());
				AppContext.putStringPref(this, "biz_title", ((EditText)findViewById(R.id.txt_biz_title)).getEditableText().toString());

				AppContext.putStringPref("USER_MOBILE", ((EditText)findViewById(R.id.txt_mobile)).getEditableText().toString());

				// 获取授权结束时间
				if(data.has("auth_over")) {
					AppContext.putStringPref("auth_over", data.optString("auth_over", ""));
				}

				// The run count keeps its current value unless extinfo supplies a nonzero "c".
				// With a current count of 3: "c" absent gives 3, "c"=0 keeps 3, "c"=10 gives 10.
				int c = AppContext.instance.getRunCount();
				String addr = "";
				String start_date = "";
				String expiry_date = "";

				JSONObject extinfo = data.optJSONObject("extinfo");
				if(extinfo!=null){
					addr = extinfo.optString("addr", "");
					start_date = extinfo.optString("start_date", "");
					expiry_date = extinfo.optString("expiry_date", "");
					int optC = extinfo.optInt("c", c);
					if (optC != 0){
						c = optC;
					}
				}

				AppContext.putStringPref(this, "device_addr", addr);
				AppContext.putStringPref(this, "device_start_date", start_date);
				AppContext.putStringPref(this, "device_expiry_date", expiry_date);

				AppContext.instance.setRunCountAndSave(c);
				// Sets the run model to "xls", then calls reloadRunModel so AppContext uses the
				// new value.
				AppContext.putStringPref(this, "run_model", "xls");
				AppContext.instance.reloadRunModel();

				// Pending ticks are cleared before finishing so no further activation requests are
				// sent after success.
				timerHandler.removeMessages(ConfigNetActivity.TIMER_ACTIVE);
				finish();
			} else {
				// On a non-success reply the server's message is shown and the countdown keeps
				// running, so a later tick retries.
				AppContext.showToast(result.getString("message"));
			}

		} catch (JSONException e) {
			// Any missing or mistyped field lands here, including a missing "message" on a failure
			// reply.
			AppContext.showToast(getResources().getString(R.string.text_mobile_no_allow));
		}
	}

	/**
	 * Reads the form and posts it to home/active. An empty mobile number stops with a toast and
	 * sends no request; an empty password is sent as is.
	 */
	public final void submitActivation(){
		String mobile = ((EditText)findViewById(R.id.txt_mobile)).getEditableText().toString();
		String password = ((EditText)findViewById(R.id.txt_password)).getEditableText().toString();
		String name = ((EditText)findViewById(R.id.txt_name)).getEditableText().toString();
		String g = ((EditText)findViewById(R.id.txt_group)).getEditableText().toString();

		String bizCode = ((EditText)findViewById(R.id.txt_biz_code)).getEditableText().toString();
		String bizTitle = ((EditText)findViewById(R.id.txt_biz_title)).getEditableText().toString();

		if(mobile.length()==0){
			AppContext.showToast(getResources().getString(R.string.text_input_mobile_no));
			return;
		}

		// 设置默认设备名称
		if(TextUtils.isEmpty(name)){
			// The default name is the 10 characters at indexes 5 to 14 of the device id, so the id
			// must be at least 15 characters long.
			name = AppContext.deviceId.substring(5,15);
		}

		// 设置默认设备分组
		if(TextUtils.isEmpty(g)){
			g = "未分组";
		}

		String url = StringUtils.joinPath(new StringBuilder(), AppConfig.baseUrl, "home/active");
		Multimap params = new Multimap();
		params.put("id", AppContext.deviceId);
		params.put("name", name);
		params.put("group", g);
		params.put("m", mobile);
		params.put("p", password);
		params.put("code", bizCode);
		params.put("codetitle", bizTitle);
		AsyncHttpRequest request = new AsyncHttpPost(url);
		request.setBody(new UrlEncodedFormBody(params));
		AsyncHttpClient.getDefaultInstance().execute(request, new JSONObjectParser(),
			new AsyncHttpClient.RequestCallbackBase() {
				@Override
				public void onCompleted(Exception e, Object response, Object data) {
					AsyncHttpResponse resp = (AsyncHttpResponse) response;
					JSONObject result = (JSONObject) data;

					runOnUiThread(new CheckActiveResultTask(result));
				}
			});
	}

	/**
	 * The message code that marks activation countdown ticks on timerHandler.
	 */
	private static final int TIMER_ACTIVE = 0x9000;

	public Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == TIMER_ACTIVE){
				// The next tick is queued before the count drops, so the removal below has a pending
				// message to remove. From countdown 5 this sends four activation attempts, at
				// about 1 s, 6 s, 11 s and 16 s; the tick that reaches 0 sends nothing and stops
				// the chain.
				timerHandler.sendEmptyMessageDelayed(TIMER_ACTIVE, 5000);

				countdown--;

				// Only ticks that leave countdown above zero send a request.
				if(countdown>0){
					final String autoTag = TAG + "wifiadmin";
					final String autoMsg = "..."+"doCheckWifiConfigData(): "+countdown;
					submitActivation();
				} else {
					final String autoTag = TAG + "wifiadmin";
					// Removes the tick queued above, which ends the chain until restartCountdown
					// runs again.
					timerHandler.removeMessages(TIMER_ACTIVE);
				}
			}
		}
	};

	/**
	 * Static wrappers that forward to the instance methods of the given activity.
	 */
	public static void callShowQrCode(ConfigNetActivity w){
		w.showQrCode();
	}

	public static void callApplyDeviceInfo(ConfigNetActivity w, JSONObject resp){
		w.applyDeviceInfo(resp);
	}

	public static void callRestartCountdown(ConfigNetActivity w){
		w.restartCountdown();
	}

	public static void callHandleActiveResult(ConfigNetActivity w, JSONObject resp){
		w.handleActiveResult(resp);
	}

	public static void callSubmitActivation(ConfigNetActivity w){
		w.submitActivation();
	}
}
