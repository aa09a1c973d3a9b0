/*
 * Registers the device with a server from a form of mobile, password, name and group, and can fall
 * back to QR-code setup or an offline grid screen. loadSavedSettings fills the form from
 * preferences and starts a handler loop of message 8193 that calls submitActivation.
 * submitActivation posts the form and passes the parsed JSON back on the UI thread to
 * handleActiveResult. A successful reply stores room, socket, domain and date settings, switches
 * the run model to xls, opens WelcomAct and stops the loop; a missing reply in xls model opens the
 * offline screen until a stored counter runs out. Messages 4096 and 8193 both show errorMessage as
 * a toast, so showError sets that field before posting.
 */
package com.minotra.padshow.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jstar.plus.R;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.koushikdutta.async.parser.StringParser;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.activity.WelcomAct;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivationParser;
import unnamed.ActiveResultTask;
import unnamed.AppConfig;
import unnamed.ConfigCallback;
import unnamed.DigestUtil;
import unnamed.ImageUtils;
import unnamed.StringUtils;
import unnamed.UserPreferences;
import unnamed.WifiConfigListener;
import unnamed.WifiProvisioner;

public class RegDeviceActivity extends Activity implements View.OnClickListener {
	public static final String TAG = RegDeviceActivity.class.getSimpleName();

	/**
	 * Provisioning helper: onResume and onPause toggle its enabled flag and its message 21845, and
	 * updateWifiConfigState starts provisioning through it.
	 */
	public WifiProvisioner wifiHelper;

	/**
	 * Preference key holding how many offline fallbacks remain; it is the digest of this class's
	 * simple name, so the key is the same on every launch.
	 */
	public String countKey = DigestUtil.digest(RegDeviceActivity.class
			.getSimpleName());

	/**
	 * Text the handler shows as a toast on every message it handles.
	 */
	public String errorMessage = "";
	/**
	 * Countdown for the 8193 loop; with the reset value 3 there are two submissions (3→2 submit,
	 * 2→1 submit, 1→0 stop).
	 */
	public int retryCount = 3;

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick schedules the next one 8 s ahead before submitting, so the loop keeps
			// going without a reply; a successful reply and onDestroy remove pending ticks.
			case 8193:
				retryCount--;
				if (retryCount > 0) {
					handler.sendEmptyMessageDelayed(8193, 8000L);
					submitActivation();
				}
				break;
			}
			// Runs for every message, so a retry tick also shows the current errorMessage; message
			// 4096 is sent only to reach this toast.
			AppContext.showToast(errorMessage);
		}
	};

	public void showView(View view) {
		fadeIn(view, 1000);
	}

	/**
	 * Sets the view visible and then animates alpha from 0 to 1; with duration 0 it returns right
	 * after making it visible and onFadeInEnd is not called.
	 */
	public void fadeIn(final View view, final long animationDuration) {
		view.setVisibility(View.VISIBLE);
		if (animationDuration == 0) {
			return;
		}

		ObjectAnimator animator = ObjectAnimator
				.ofFloat(view, "alpha", new float[] { 0.0F, 1.0F });
		animator.setDuration(animationDuration);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				onFadeInEnd();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator.start();
	}

	/**
	 * Empty hook called when a fade-in animation ends; a subclass can override it.
	 */
	public void onFadeInEnd() {

	}

	/**
	 * 加载保存的配置并启动自动注册
	 */
	public final void loadSavedSettings() {
		// Fades the QR-code panel out over one second before the saved values are put in the form.
		View view = (LinearLayout) findViewById(R.id.layout_wificonfig);
		hideView(view);

		String mobile = AppContext.getStringPref(
				RegDeviceActivity.this, "USER_MOBILE");

		((EditText) findViewById(R.id.txt_mobile)).setText(mobile);
		((EditText) findViewById(R.id.txt_name)).setText(AppContext.getStringPref(
				RegDeviceActivity.this, "DEVICE_NAME"));
		((EditText) findViewById(R.id.txt_group)).setText(AppContext.getStringPref(
				RegDeviceActivity.this, "DEVICE_GROUP"));

		// Only in xls model is the attempt marked as automatic; showQrCode and a successful reply
		// clear the mark.
		if (AppContext.instance.isXlsModel()) {
			AppContext.autoRegistering = true;
		}
		// Resetting the countdown allows two submissions per call, the first tick firing after 10
		// ms.
		retryCount = 3;
		handler.sendEmptyMessageDelayed(8193, 10);
	}

	// 显示二维码配置信息
	public final void showQrCode() {
		TextView mInfoText = (TextView) RegDeviceActivity.this
				.findViewById(R.id.wificonfiginfo);
		mInfoText.setText("请使用微信扫码进行设置操作");

		View wificonfigView = (LinearLayout) findViewById(R.id.layout_wificonfig);
		// Brought to the front so the panel is drawn above the form while it fades in.
		wificonfigView.bringToFront();
		showView(wificonfigView);

		String wshost = AppConfig.wsHost;
		// The port stays 7272 until a successful reply stores wsport from the server.
		int wsport = AppContext.getIntPref("wsport", 7272);

		String url = "http://" + AppConfig.domain + "/r/wxmp/payecunke&did=" + AppContext.deviceId;
		url += "&is_new_device_reg=1";
		url += "&wshost=" + wshost + "&wsport=" + wsport;
		url += "&flavor=jpwx198";
		url += "&mobile=" + AppContext.getStringPref(RegDeviceActivity.this, "USER_MOBILE");

		// Encodes the setup URL, which carries device id, socket host and port and the saved
		// mobile, as a 300 by 300 QR code.
		Bitmap bitmap = ImageUtils.createQrCode(url, 300, 300);
		ImageView imgWificonfig = (ImageView) findViewById(R.id.imgWificonfig);
		imgWificonfig.setImageBitmap(bitmap);
		// Cleared because setup now waits on a scan instead of automatic registration.
		AppContext.autoRegistering = false;
	}

	@Override
	public void onClick(View v) {
		// Only the exit button is handled; it sets wsPending on AppContext before closing the
		// screen.
		if (v.getId() == R.id.btn_exit) {
			AppContext.wsPending = true;
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppContext.isAvailable();
		// Turns off every product display flag in the shared ad configuration and saves it;
		// AppContext.adGoods, its data and its config must already exist here.
		AdGoodConfig config = AppContext.adGoods.data.config;
		config.isShowProductDesc = false;
		config.isShowProductName = false;
		config.isShowCategoryToolbarBackground = false;
		config.IsShowProductPrice = false;
		config.IsShowProductQrcode = false;
		config.IsShowProductMore = false;
		config.IsShowProductGrid = false;
		AdGoods.save(this);

		wifiHelper = new WifiProvisioner(this);
		wifiHelper.listener = new WifiConfigListener(this);
		setContentView(R.layout.activity_regdevice);

		TextView ipView = (TextView) findViewById(R.id.ip);
		String ip = AppContext.localIp;
		String v = AppContext.instance.getVersionName();
		String cv = AppContext.instance.getVersionCode();

		// Version name and code are joined, so name 1.2 and code 30 show " - v1.2.30" after the
		// ip; a null ip prints as "null".
		v = v.concat(".").concat(cv);
		ipView.setText(String.valueOf(ip).concat(" - v").concat(v));
	}

	@Override
	public void onDestroy() {
		// Removes pending ticks so no retry calls submitActivation after the activity is
		// destroyed.
		handler.removeMessages(8193);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key matters here: it ends the whole process instead of going back; other
		// keys get default handling.
		if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Disabling the helper and dropping its pending 21845 message stops its work while the
		// screen is hidden; onResume restores both.
		if (wifiHelper != null) {
			wifiHelper.enabled = false;
			wifiHelper.handler.removeMessages(21845);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (wifiHelper != null) {
			wifiHelper.enabled = true;
			wifiHelper.handler.sendEmptyMessageDelayed(21845, 10);
		}

		// The page is fetched as a string and handed to a ConfigCallback bound to this activity.
		AsyncHttpClient downloader = AsyncHttpClient.getDefaultInstance();
		AsyncHttpGet request = new AsyncHttpGet("https://www.baidu.com/s?wd=示例科技");
		ConfigCallback callback = new ConfigCallback(this);
		StringParser parser = new StringParser();
		downloader.execute(request, parser, callback);

		// The waiting text reaches the info view through updateInfoTask on the UI thread.
		infoText = "请稍等...";
		runOnUiThread(updateInfoTask);
	}

	/**
	 * 注册设备
	 */
	public final void submitActivation() {
		final String TAGwifi = TAG + "-wifiadmin";
		// Fields are read on each call, so edits made between retries are sent.
		String mobile = ((EditText) findViewById(R.id.txt_mobile)).getEditableText()
				.toString();
		String password = ((EditText) findViewById(R.id.txt_password)).getEditableText()
			    .toString();
		String name = ((EditText) findViewById(R.id.txt_name)).getEditableText()
				.toString();
		String group = ((EditText) findViewById(R.id.txt_group)).getEditableText()
				.toString();

		// A blank name becomes characters 5 to 14 of the device id, which needs the id to be at
		// least 15 characters; a blank group gets a fixed label.
		if(TextUtils.isEmpty(name)) {
			name = AppContext.deviceId.substring(5, 15); 
		}
		if(TextUtils.isEmpty(group)) {
			group = "未分组";
		}
		
		if (mobile != null) {
			mobile = mobile.trim();
		}

		// With no mobile nothing is sent and only the toast appears; any pending tick still runs
		// later.
		if (TextUtils.isEmpty(mobile)) {
			errorMessage = "请先配置终端信息";
			handler.sendEmptyMessage(4096);
			return;
		}

		showError(getResources().getString(R.string.text_startup));
		
		String host = StringUtils.join(new StringBuilder(), AppConfig.baseUrl, "home/active");
		
		// Form body: device id, name, group, mobile under key m and password under key p.
		Multimap params = new Multimap();
		params.put("id", AppContext.deviceId);
		params.put("name", name);
		params.put("group", group);
		params.put("m", mobile);
		params.put("p", password);
		
		AsyncHttpRequest request = new AsyncHttpPost(host);
		// Three-second timeout; handleActiveResult treats a null result as no usable reply.
		request.setTimeout(3000);
		request.setBody(new UrlEncodedFormBody(params));
		
		AsyncHttpClient downloader = AsyncHttpClient.getDefaultInstance();
		// The callback posts an ActiveResultTask with the parsed JSON through runOnUiThread,
		// because handling the reply reads and writes views.
		AsyncHttpClient.RequestCallbackBase callback = new AsyncHttpClient.RequestCallbackBase() {	
			@Override
			public void onCompleted(Exception e, Object source, Object result) {
				AsyncHttpResponse response = (AsyncHttpResponse)source;		
				JSONObject obj =(JSONObject) result;
				RegDeviceActivity.this.runOnUiThread(new ActiveResultTask(RegDeviceActivity.this, obj));
			}
		};
		downloader.execute(request, new ActivationParser(), callback);
	}

	/**
	 * Static entry that forwards a parsed reply to handleActiveResult on the given activity.
	 */
	public static void onActiveResult(RegDeviceActivity context, JSONObject obj) {
		context.handleActiveResult(obj);
	}

	/**
	 * Null reply means no usable answer; success 1 stores the server's settings and leaves the
	 * screen; any other value shows the server's message; missing required keys show the
	 * data-error text.
	 */
	public final void handleActiveResult(final JSONObject obj) {
		if (null == obj) {
			// 网络有问题
			if (AppContext.instance.isXlsModel()) {
				// The stored counter starts at 10 and drops by one per null reply; nine in a row
				// each open the offline screen, and on the tenth the stored 1 gives 0, nothing is
				// saved and only the disconnect text shows until a success resets it.
				int cnt = AppContext.getIntPref(countKey, 10) - 1;
				if (cnt > 0) {
					AppContext.putIntPref(countKey, cnt);
					AppContext.putStringPref(
							"USER_MOBILE", ((EditText) findViewById(R.id.txt_mobile)).getEditableText()
									.toString());
					AppContext.putStringPref(this, "run_model", "xls");
					AppContext.instance.reloadRunModel();
					startActivity(new Intent(this, OfflineGridActivity.class));
					// Pending ticks are removed so no submission follows the switch to the offline
					// screen.
					handler.removeMessages(8193);
					finish();
				} else {
					showError(getResources().getString(R.string.text_net_disconnect));
					if (AppContext.autoRegistering) {
						if(TextUtils.isEmpty(
								AppContext.getRoomId())) {
							String mobile = AppContext.getStringPref(
									RegDeviceActivity.this, "USER_MOBILE");
							TextUtils.isEmpty(mobile);
						}
					}
				}
			}
			// Outside xls model a null reply does nothing here; a running retry loop simply tries
			// again.
			return;
		}

		try {
			// getInt and getJSONObject throw JSONException for missing keys, which ends in the
			// catch below.
			int success = obj.getInt("success");
			if (success == 1) {
				JSONObject data = obj.getJSONObject("data");
				
				// The room id is read as a number and stored as its decimal string, so 42 becomes
				// "42".
				String roomid = Long.valueOf(data.getLong("roomid")).toString();
				AppContext.setRoomId(roomid);
				AppContext.putStringPref("DEVICE_NAME", data.getString("name"));
				AppContext.putStringPref("DEVICE_GROUP", data.getString("group"));
				AppContext.putStringPref(
						"USER_MOBILE", ((EditText) findViewById(R.id.txt_mobile)).getEditableText()
								.toString());

				// Optional blocks use opt calls with defaults: host falls back to AppConfig.wsHost
				// and port to 7272.
				JSONObject wsinfo = data.optJSONObject("wsinfo");
				if (wsinfo != null){
					String wshost = 
							wsinfo.optString("wshost", 
									AppConfig.wsHost);
					int wsport = wsinfo.optInt("wsport", 7272);
					AppContext.putStringPref("wshost", wshost);
					AppContext.putIntPref("wsport", wsport);
				}
				
				// With no_run 1 the message is shown and the method returns after room, name,
				// group, mobile and socket settings are saved, without switching the run model or
				// closing the screen.
				JSONObject noruninfo = data.optJSONObject("noruninfo");
				if (noruninfo != null){
					int no_run = noruninfo.optInt("no_run", 0);
					String no_run_msg = 
							noruninfo.optString("no_run_msg", 
									"不可使用");
					if (no_run == 1){
						showError(no_run_msg);
						return;
					}
				}

				JSONObject dbinfo = data.optJSONObject("dbinfo");
				if (dbinfo != null){
					String dbhosturl = 
							dbinfo.optString("dbhosturl", 
									AppConfig.baseUrl);
					AppContext.putStringPref("dbhosturl", dbhosturl);
				}
				
				// Each domain key is applied in its own call, with an empty string in the other
				// position.
				if(data.has("domain")) {
					String domain = data.optString("domain", "www.service.example");
					AppConfig.setDomains(domain, "");
				} 
				if(data.has("plus_domain")) {
					String domain = data.optString("plus_domain", "extra.service.example");
					AppConfig.setDomains("", domain);
				} 
				
				if(data.has("auth_over")) {
					String authOver = data.optString("auth_over", "");
					AppContext.putStringPref("auth_over", authOver);
				}
				
				// The cid becomes the current user's id and is saved through UserPreferences;
				// AppContext.currentUser must exist.
				if(data.has("cid")) {
					String cid = data.optString("cid", "");
					AppContext.currentUser.user_id = cid;
					UserPreferences prefs = new UserPreferences(getApplicationContext());
					prefs.saveUser(AppContext.currentUser);
				}

				// Run count keeps the stored value unless extinfo has a nonzero c: stored 5 with c
				// 0 stays 5, with c 20 becomes 20, and a missing c keeps 5.
				int c = AppContext.instance.getRunCount();
				JSONObject exts = data.optJSONObject("extinfo");
				String addr = "";
				String start_date = "";
				String expiry_date = "";
				
				if (exts != null) {
					addr = exts.optString("addr", "");
					start_date = exts.optString("start_date", "");
					expiry_date = exts.optString("expiry_date", "");
					int cc = exts.optInt("c", c);
					if(cc != 0) {
						c = cc;
					}
				}
				
				//设置终端地址信息
				AppContext.putStringPref(this, "device_addr", addr);
				//设置终端启用日期信息
				AppContext.putStringPref(this, "device_start_date", start_date);
				//设置终端到期日期信息
				AppContext.putStringPref(this, "device_expiry_date", expiry_date);
				
				AppContext.instance.setRunCountAndSave(c);
				AppContext.putStringPref(this, "run_model", "xls");
				AppContext.instance.reloadRunModel();

				AppContext.closeWebSocket();
				startActivity(new Intent(this, WelcomAct.class));
				// Success resets the fallback counter to 10, ends auto-registration and stops the
				// retry loop before finishing.
				AppContext.putIntPref(countKey, 10);
				AppContext.autoRegistering = false;
				
				handler.removeMessages(8193);
				final String TAGwifi = TAG + "wifiadmin";
				finish();
			} else {
				// getString throws if message is missing, which also ends in the data-error toast.
				String message = obj.getString("message");
				showError(message);
			}
		} catch (JSONException e) {
			showError(getResources().getString(R.string.text_active_data_error));
		}
	}

	public String infoText = "";
	/**
	 * Looks up the info view on each run and writes infoText; post it with runOnUiThread since it
	 * changes a view.
	 */
	public Runnable updateInfoTask = new Runnable() {

		@Override
		public void run() {
			TextView mInfoText = (TextView) findViewById(R.id.wificonfiginfo);
			mInfoText.setText(infoText);
		}
	};

	/**
	 * Always shows the QR panel; an empty SSID shows hotspot instructions, otherwise the scan
	 * prompt is shown and provisioning starts.
	 */
	public static void updateWifiConfigState(RegDeviceActivity context,
			String ssid) {
		// 生成配置二维码信息
		context.showQrCode();
		if (TextUtils.isEmpty(ssid)) {
			context.infoText = "请开启您个人手机热点\n名称：j12345678\n密码：12345678";
			context.runOnUiThread(context.updateInfoTask);
		} else {
			context.infoText = "微信扫码配置设备";
			context.runOnUiThread(context.updateInfoTask);
			// 开启配置
			context.wifiHelper.startProvisioning();
		}
	}

	/**
	 * 通过 handler 显示提示信息
	 */
	public final void showError(String message) {
		errorMessage = message;
		handler.sendEmptyMessage(4096);
	}

	public void hideView(final View view) {
		fadeOut(view, 1000);
	}

	/**
	 * Animates alpha from 1 to 0 and sets GONE when it ends, then calls onFadeOutEnd; with
	 * duration 0 it hides at once and skips the hook.
	 */
	public void fadeOut(final View view, final long animationDuration) {
		if (animationDuration == 0) {
			view.setVisibility(View.GONE);
			return;
		}

		ObjectAnimator animator = ObjectAnimator
				.ofFloat(view, "alpha", new float[] { 1.0F, 0.0F });
		animator.setDuration(animationDuration);
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				view.setVisibility(View.GONE);
				onFadeOutEnd();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator.start();
	}

	/**
	 * Empty hook called after a fade-out completes; a subclass can override it.
	 */
	public void onFadeOutEnd() {

	}
}
