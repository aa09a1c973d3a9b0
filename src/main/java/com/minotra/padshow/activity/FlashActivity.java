/*
 * Drives the launch screen: it gates on storage access, data setup, privacy consent and a run
 * model, then routes to online login, device registration or offline code activation. Lifecycle
 * hooks call checkPermissions, onCheckPermissions and onInitialize, which lead into checkStartup;
 * it picks the xls, usb or reset model from stored prefs. One main-thread handler carries the
 * online retry, grid jump, offline jump and periodic code check. It tells them apart by the
 * message code in what. Offline activation shows a QR code and either validates a typed code
 * locally or fills it through the WifiProvisioner callbacks.
 */
package com.minotra.padshow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jstar.plus.R;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.parser.StringParser;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.activity.WelcomAct;
import com.minotra.sharedme.bean.AdGoods;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.AdminCallback;
import unnamed.AppConfig;
import unnamed.AuthCallback;
import unnamed.Constants;
import unnamed.DateUtil;
import unnamed.DigestUtil;
import unnamed.DiskUtils;
import unnamed.HashUtil;
import unnamed.ImageUtils;
import unnamed.OfflineActivateListener;
import unnamed.OkClickListener;
import unnamed.PermissionChecker;
import unnamed.PermissionRequester;
import unnamed.PrivacyTextTask;
import unnamed.ResetClickListener;
import unnamed.RightsCallback;
import unnamed.WifiProvisioner;

public class FlashActivity extends BaseActivity {

    /**
     * Non-null only after showQrCodeView starts provisioning; onPause and onResume then stop and
     * restart it.
     */
    public WifiProvisioner wifiAdmin = null;
    /**
     * Set once the verify, reset and QR listeners are attached, so later checkStartup calls don't
     * attach them again.
     */
    public boolean buttonsBound = false;

    /**
     * Accepts the typed code in one of two ways: it equals a string derived from today's date, or
     * it carries a usage limit above the stored used count. With autoRetry it queues another check
     * in 10 s instead of clearing the field, so the check repeats until a code passes or
     * stopAutoActivationTimer removes the message.
     */
    public void verifyCode(final boolean autoRetry) {
        EditText txt = (EditText)findViewById(R.id.thecode);
        String inputcode = txt.getText().toString();
        if (TextUtils.isEmpty(inputcode)) {
            AppContext.showToast("验证码为空");
            return;
        }

        // The key starts as salt plus the salt's hash plus the formatted date, all lowercased.
        String saltHash = HashUtil.hash(Constants.salt.toLowerCase().getBytes());
        Date d= new Date();
        String startDate = DateUtil.formatDate(d);
        String key = Constants.salt + saltHash + startDate;
        key = key.toLowerCase();

        //按天处理
        int day = Integer.parseInt(startDate.substring(8, 10));
        // Digests the key once per day of the month, read from characters 8–9 of the formatted
        // date. Case alternates before each round: on day 3, rounds 0 and 2 lowercase and round 1
        // uppercases.
        for (int i = 0; i < day; i++) {
            int parity = i % 2;
            if (parity == 0) {
                key = key.toLowerCase();
            } else {
                key = key.toUpperCase();
            }

            key = DiskUtils.digest(key);
        }
        startDate = startDate.replaceAll("-", "");

        //抽取
        String tmp = "";
        // Each digit of the dash-free date picks one key character by index, so tmp has one
        // character per digit. The key must be at least 10 characters, since a digit can be 9.
        for (int i = 0; i < startDate.length(); i++) {
            int index = Integer.parseInt(startDate.substring(i, i + 1));
            tmp = new StringBuilder(tmp).append(key.substring(index, index + 1)).toString();
        }

        String actDate = DateUtil.formatDate(new Date()).substring(0, 10);
        // A single character at index 12 of the date-time string becomes both a salt suffix and
        // codeindex. It is parsed outside the try, so it must be a digit.
        startDate = DateUtil.formatDateTime(new Date()).substring(12, 13);
        key = new StringBuilder(tmp).append(Constants.salt).append(startDate).toString();
        key = DigestUtil.digest(key);

        int codeindex =  Integer.parseInt(startDate);
        String codekey = "";
        String codehash = "";
        try {
            // Code layout: the digit at codeindex gives a length L, and the next L characters are
            // the usage limit. The rest, minus the last character, must prefix the digest key. The
            // last character must match the last digit of the sum of all earlier digits. Example:
            // codeindex 2 and "ab3123xyz7" give L 3 and limit "123", with prefix "abxyz". The
            // digit sum is 9, so "7" fails and the limit becomes "0".
            codekey = inputcode.substring(codeindex, codeindex + 1);
            int codekeyindex = Integer.parseInt(codekey);
            codehash = inputcode.substring(codeindex + 1, codeindex + 1 + codekeyindex);
            String newcode = "" + inputcode.substring(0, codeindex) + inputcode.substring(codeindex + 1 + codekeyindex);
            newcode = newcode.substring(0, newcode.length() - 1);

            Pattern pattern = Pattern.compile("[0-9]*");
            int addnumber = 0;
            for (int i = 0; i < inputcode.length() - 1; i++) {
                String s = inputcode.substring(i, i + 1);
                if (pattern.matcher(s).matches()) {
                    addnumber += Integer.parseInt(s);
                }
            }

            if (!key.startsWith(newcode) || !String.valueOf(addnumber).endsWith(inputcode.substring(inputcode.length() - 1))) {
                codehash = "0";
            }

        } catch (Exception e) {
            codehash = "0";
        }

        // The code is rejected only when it differs from the date string and also carries no
        // limit.
        if (!inputcode.equalsIgnoreCase(tmp) && codehash.equalsIgnoreCase("0")) {
            if (autoRetry) {
                //本地不匹配倒数10秒
                handler.sendEmptyMessageDelayed(authMessage, 10000);
                ((TextView) findViewById(R.id.tipinfoTextView)).setText("等待自动激活中（10秒后自动继续）...");
            } else {
                txt.setText("");
                AppContext.showToast("无效验证码");
            }
        } else {
            //初始化验证码
            if (AppContext.instance.getActKeyDate().length() == 0) {
                AppContext.instance.setActKeyDate(actDate);
                AppContext.instance.setActKey(tmp);
            }

            int used = AppContext.instance.getUsbUsed();
            int canuse = Integer.parseInt(codehash);
            String us = "used:" + used + ", " + "max:" + canuse;
            // Succeeds only when the limit is strictly above the used count: with used 5, a limit
            // of 5 reads as expired and 6 opens the offline grid.
            if (canuse > used) {
                AppContext.instance.setUsbMaxUsed(Integer.parseInt(codehash));
                AppContext.instance.setActKey(tmp);

                findViewById(R.id.layout_actqrcode).setVisibility(View.GONE);
                Intent intent = new Intent(FlashActivity.this, OfflineGridActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (autoRetry) {
                    //本地不匹配倒数10秒
                    handler.sendEmptyMessageDelayed(authMessage, 10000);
                    ((TextView) findViewById(R.id.tipinfoTextView)).setText("等待自动激活中（10秒后自动继续）...");
                } else {
                    txt.setText("");
                    AppContext.showToast("验证码已过期");
                }
            }
        }
    }

    /**
     * A non-empty account means activation runs automatically, so showQrCodeView schedules code
     * checks instead of starting provisioning.
     */
    public final void onAccountChecked(String account) {
        if (TextUtils.isEmpty(account)) {
            wifiAdminActive = false;
        } else {
            wifiAdminActive = true;
        }

        // Launches carrying the auto_start extra wait 5000 ms before the permission check; others
        // use the immediate call.
        if (getIntent().hasExtra("auto_start")) {
            postPermissionCheckDelayed(5000);
        } else {
            postPermissionCheck();
        }
    }

    /**
     * With an empty result, the stored mobile "10000" goes straight to the welcome screen. Other
     * empty results retry online while retryCount stays positive, then fall back to the offline
     * grid after 1 s. A non-empty result goes to the welcome screen.
     */
    public final void onMobileResult(String data) {
        if (TextUtils.isEmpty(data)) {
            if (AppContext.getStringPref(FlashActivity.this, "USER_MOBILE").equalsIgnoreCase("10000")) {
                startActivity(new Intent(FlashActivity.this, WelcomAct.class));
                finish();
                return;
            }

            if (retryCount <= 0) {
                updateDots();
                handler.sendEmptyMessageDelayed(offlineMessage, 1000);
            } else {
                updateDots();
                handler.sendEmptyMessageDelayed(onlineMessage, 1000);
            }
        } else {
            startActivity(new Intent(FlashActivity.this, WelcomAct.class));
            finish();
        }
    }

    public TextView infoView = null;
    public String infoString = "";
    /**
     * Appends one dot per attempt to the info text as progress; the view is looked up once and
     * cached.
     */
    public final void updateDots() {
        if (infoView == null) {
            infoView = (TextView)findViewById(R.id.info);
        }

        infoString = infoString.concat(".");
        infoView.setText(infoString);
    }

    /**
     * Decremented before each online request, so the count reaching zero sends the next empty
     * result offline.
     */
    public int retryCount = 3;

    /**
     * Distinct what codes on the one handler below.
     */
    public int onlineMessage = 0x00010000;
    public int gridMessage   = 0x00010001;
    public int offlineMessage= 0x00010002;
    public int authMessage   = 0x00010003;

    /**
     * Hides the permission prompt, then sends the shared request with RightsCallback.
     */
    public void showRights() {
        findViewById(R.id.layout_rights).setVisibility(View.GONE);
        AsyncHttpClient.getDefaultInstance().executeString(request, new RightsCallback(this));
    }

    /**
     * Shared by the online check and showRights; onCreate sets its timeout to 2 s.
     */
    public AsyncHttpGet request = new AsyncHttpGet("http://www.baidu.com/s?wd=星河科技");
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override

        public void handleMessage(Message msg) {
            // Dropping queued copies of the same code first means repeated schedules collapse into
            // one action.
            handler.removeMessages(msg.what);

            // Each online attempt uses up one retry before AuthCallback handles the reply.
            if (msg.what == onlineMessage) {
                retryCount--;
                AsyncHttpClient.getDefaultInstance().executeString(request, new AuthCallback(FlashActivity.this));
            }

            if (msg.what == gridMessage) {
                Intent intent = null;

                intent = new Intent(FlashActivity.this, OfflineGridActivity.class);
                startActivity(intent);
                finish();
            }

            if (msg.what == offlineMessage) {
                openOfflineGrid();
            }

            if (msg.what == authMessage) {
                autoVerifyCode();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Asks only for the first missing permission per pass. Because onResume calls this again, the
     * next missing one is asked after the dialog closes. While any are missing, the rights button
     * stays shown for a manual retry.
     */
    public void checkPermissions() {
        String[] permissions = new String[] {
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_WIFI_STATE",
        };

        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Any non-zero result counts as missing.
            if (PermissionChecker.checkSelfPermission(this, permission) != 0) {
                missing.add(permission);
                // 每次只申请第一个缺少的权限
                break;
            }
        }

        String[] requested = new String[missing.size()];
        if (!missing.isEmpty()) {
            PermissionRequester.requestPermissions(this, missing.toArray(requested), 8224);
            showRightsButton();
        } else {
            showRights();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public boolean initialized = false;

    @Override
    public void showMessage(String msg) {
        ((TextView)findViewById(R.id.info)).setText(msg);
        ((TextView)findViewById(R.id.info)).setVisibility(View.VISIBLE);
    }

    /**
     * Runs again after privacy consent, so everything here must tolerate repeated calls. No
     * consent flag fetches the policy and stops. A pending reinstall value is copied into startup
     * once and reset to -1; the pref must hold an integer or parseInt throws. Then startup 1
     * selects xls, 0 selects usb, and anything else reloads reset and then xls. The final model
     * routes to the chooser, online login or the QR screen.
     */
    public void checkStartup() {
        if (AppContext.getIntPref("is_confirm_pp", 0) == 0) {
            loadPrivacyPolicy();
            return;
        }

        if (!buttonsBound) {
            findViewById(R.id.btn_verfiy).setOnClickListener(new OkClickListener(this));
            findViewById(R.id.btn_reset).setOnClickListener(new ResetClickListener(this));
            findViewById(R.id.qrcodeImage).setOnClickListener(new OfflineActivateListener(this));

            buttonsBound = true;
        }

        AppContext.instance.reloadRunModel();

        int startup = Integer.parseInt(AppContext.getStringPref("startup_reinstall", "-1"));
        if (startup > -1) {
            AppContext.putIntPref("startup", startup);
            AppContext.putStringPref("startup_reinstall", "-1");
        }

        if (AppContext.isStartupOne()) {
            AppContext.putStringPref("run_model", "xls");
            AppContext.instance.reloadRunModel();
        } else if (AppContext.isStartupZero()) {
            AppContext.putStringPref("run_model", "usb");
            AppContext.instance.reloadRunModel();
        } else {
            AppContext.putStringPref("run_model", "reset");
            AppContext.instance.reloadRunModel();

            AppContext.putStringPref("run_model", "xls");
            AppContext.instance.reloadRunModel();
        }

        //首次运行，进入配置
        if (AppContext.instance.isResetModel()) {
            if (AppContext.getIntPref("is_confirm_pp", 0) == 0) {
                loadPrivacyPolicy();
                return;
            }

            findViewById(R.id.set_run_model).setVisibility(View.VISIBLE);
            showMessage("");

            ((Button) findViewById(R.id.btn_Online)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.putIntPref("startup", 1);

                    AppContext.putStringPref("run_model", "xls");
                    AppContext.instance.reloadRunModel();

                    findViewById(R.id.set_run_model).setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(onlineMessage, 100);
                }
            });

            ((Button) findViewById(R.id.btn_Offline)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppContext.putIntPref("startup", 0);

                    AppContext.putStringPref("run_model", "usb");
                    AppContext.instance.reloadRunModel();

                    showQrCodeView();
                }
            });
        } else if (AppContext.instance.isXlsModel()) {
            // No stored mobile number means the device must register first.
            if (TextUtils.isEmpty(AppContext.getStringPref(this, "USER_MOBILE"))) {
                startActivity(new Intent(this, RegDeviceActivity.class));
                finish();
            } else {
                findViewById(R.id.set_run_model).setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(onlineMessage, 100);
            }
        } else if (AppContext.instance.isUsbModel()) {
            showQrCodeView();
        }
    }

    /**
     * Counts data setup failures in onCheckPermissions.
     */
    public int failureCount = 0;

    public boolean wifiAdminActive = false;
    public final void autoVerifyCode() {
        verifyCode(true); // the 10 s auto retry: checks the code in the field again
    }

    /**
     * Probes storage by writing a file and reading it back; a failed write, a null read or any
     * exception retries in 2 s. Data setup must also succeed before the reset and initialize steps
     * run, and it is retried on the same delay.
     */
    @Override
    public void onCheckPermissions() {
        boolean bfileaccess = false;
        try {
            String sdDir1 = Environment.getExternalStorageDirectory()+"/w.log";
            if (DateUtil.writeFile("w", sdDir1)) {
                if (DateUtil.readFile(sdDir1) != null) {
                    bfileaccess = true;
                }
            }
        } catch (Exception e) {

        }

        if (!bfileaccess) {
            postPermissionCheckDelayed(2000);
            return;
        } else if (!AdGoods.init(this)) {
            failureCount++;
            showMessage("初始化数据出错了");
            postPermissionCheckDelayed(2000);
            return;
        } else {
            showMessage("");
        }

        AppContext.instance.onReset();
        postInitialize();
    }

    @Override
    public void onInitialize() {
        checkStartup();
    }

    @Override
    public void onPause() {
        // Provisioning runs only while the screen is visible.
        super.onPause();

        if (wifiAdmin != null)
            wifiAdmin.stopProvisioning();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the permission dialog repeats the check.
        checkPermissions();

        if (wifiAdmin != null)
            wifiAdmin.startProvisioning();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.appear, R.anim.disappear);

        // Window features are requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //防止锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_flash);

        // Hidden until checkStartup decides whether the model chooser is needed.
        findViewById(R.id.set_run_model).setVisibility(View.GONE);

        AppContext.wsPending = false;
        showMessage(".");

        request.setTimeout(2000);
    }

    public final void openOfflineGrid() {
        Intent intent = new Intent(FlashActivity.this, OfflineGridActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // focusIndex is clamped at 0 going left but has no upper bound going right.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            focusIndex--;

            if (focusIndex <= 0) {
                focusIndex = 0;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            focusIndex++;
        }

        // 确定键enter
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
            // ppLayout is set only once the privacy panel has been displayed. In that case the
            // first center press ticks the box and the next one confirms.
            if (ppLayout != null) {
                CheckBox check = (CheckBox)findViewById(R.id.check_aggree);
                if (!check.isChecked()) {
                    check.setChecked(true);
                } else {
                    confirmPrivacy();
                }
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (ppLayout != null) {
                ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
                // Scrolls the policy text by 20 px per press.
                scrollView.smoothScrollTo(0, scrollView.getScrollY() + 20);
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Treats the device as activated only with a device id and an activation date. In usb mode, a
     * used count above the maximum also counts as not activated. An activated device goes to the
     * grid in 100 ms. Otherwise it shows a 300×300 QR of the device id plus "-0" and the code
     * field. If auto activation is on, it checks the code in 1 s; if not, it starts provisioning
     * with AdminCallback.
     */
    public final void showQrCodeView() {
        findViewById(R.id.set_run_model).setVisibility(View.GONE);

        String data = AppContext.instance.getDeviceUuid();
        String datetime = AppContext.instance.getActKeyDate();

        if (AppContext.instance.isUsbModel()) {
            if (data.length() > 0 && AppContext.instance.getUsbUsed() > AppContext.instance.getUsbMaxUsed()) {
                data = "";
            }
        }

        if (data.length() == 0 || datetime.length() == 0) {
            findViewById(R.id.layout_actqrcode).setVisibility(View.VISIBLE);

            Bitmap bit = ImageUtils.createQrCode(AppContext.deviceId + "-0", 300, 300);
            ((ImageView)findViewById(R.id.qrcodeImage)).setImageBitmap(bit);

            findViewById(R.id.thecode).setVisibility(View.VISIBLE);

            if (wifiAdminActive) {
                handler.sendEmptyMessageDelayed(authMessage, 1000);
                return;
            }

            wifiAdmin = new WifiProvisioner(this);
            wifiAdmin.listener = new AdminCallback(this);

            if (wifiAdmin != null)
                wifiAdmin.startProvisioning();
        } else {
            findViewById(R.id.layout_actqrcode).setVisibility(View.GONE);

            handler.sendEmptyMessageDelayed(gridMessage, 100);
        }
    }

    public void showRightsButton() {
        findViewById(R.id.layout_rights).setVisibility(View.VISIBLE);
        // The start button is looked up and bound only once; later calls just show the layout.
        if (startButton == null) {
            startButton = (Button) findViewById(R.id.btn_right_start);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissions();
                }
            });
        }
    }

    /**
     * Expects a JSON object under "data"; optJSONObject returns null without one. A missing code
     * fills the field with an empty string, since optString defaults to "".
     */
    public final void fillVerificationCode(JSONObject object) {
        object.toString();

        object = object.optJSONObject("data");

        String authcode = "";
        authcode = object.optString("code");
        ((EditText)findViewById(R.id.thecode)).setText(authcode);
    }

    public LinearLayout ppLayout = null;
    public final void displayPrivacyText(String text) {
        if (text == null) {
            return;
        }

        TextView ppTextview = (TextView)findViewById(R.id.pp_content);

        // Strips the listed tags literally. Closing h1 becomes CRLF and closing h2 or p becomes
        // CR, so the text reads as plain lines.
        text = text.replaceAll("<html>", "");
        text = text.replaceAll("</html>", "");
        text = text.replaceAll("<body>", "");
        text = text.replaceAll("</body>", "");
        text = text.replaceAll("<h1>", "");
        text = text.replaceAll("</h1>", "\r\n");
        text = text.replaceAll("<h2>", "");
        text = text.replaceAll("</h2>", "\r");
        text = text.replaceAll("<p>", "");
        text = text.replaceAll("</p>", "\r");
        ppTextview.setText(text);

        if (ppLayout == null) {
            ppLayout = (LinearLayout)findViewById(R.id.layout_pp);
        }

        ppLayout.setVisibility(View.VISIBLE);
        ppLayout.bringToFront();

        findViewById(R.id.ok_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPrivacy();
            }
        });

        findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final CheckBox checkBox = (CheckBox)findViewById(R.id.check_aggree);
        // The agree box stays disabled until the reader reaches the end.
        checkBox.setEnabled(false);

        final ScrollView scrollView = ((ScrollView)findViewById(R.id.scrollView));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    String cd = scrollX+", "+scrollY+", "+oldScrollX+", "+oldScrollY;

                    int mt = scrollView.getChildAt(0).getMeasuredHeight();
                    // Enabled once the content height fits within viewport height plus scroll
                    // offset. Example: 1000 px of content in a 400 px view needs scrollY of at
                    // least 600. Before API 23 there is no scroll listener, so it is enabled at
                    // once.
                    if (mt <= scrollView.getHeight() + scrollY) {
                        checkBox.setEnabled(true);
                    }
                }
            });
        } else {
            checkBox.setEnabled(true);
        }

        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    public final void loadPrivacyPolicy() {
        findViewById(R.id.layout_pp).setVisibility(View.GONE);

        // The callback arrives off the UI thread, so the text is handed to runOnUiThread.
        AsyncHttpClient.getDefaultInstance().execute(new AsyncHttpGet(AppConfig.baseUrl + "pp.php"), new StringParser(), new AsyncHttpClient.RequestCallbackBase() {
            @Override
            public void onCompleted(Exception e, Object response, Object responseObj) {
                final String result = (String) responseObj;
                if (result != null) {
                    runOnUiThread(new PrivacyTextTask(FlashActivity.this, result));
                } else if (!isDestroyed()) {
                    postInitializeDelayed(2000); // no answer: fetched again 2 s on, as onCheckPermissions retries
                }
            }
        });
    }

    /**
     * The stored flag lets checkStartup pass its privacy gate on this call and on later launches.
     */
    public final void confirmPrivacy() {
        CheckBox checkBox = (CheckBox)findViewById(R.id.check_aggree);
        if (!checkBox.isChecked()) {
            AppContext.showToast("请阅读隐私政策并同意才能提供应用服务");
            return;
        }

        AppContext.putIntPref("is_confirm_pp", 1);
        findViewById(R.id.layout_pp).setVisibility(View.GONE);

        checkStartup();
    }

    public int focusIndex = 0;

    /**
     * Paired with stopAutoActivationTimer: this starts the periodic code checks after 1 s, and the
     * stop removes any pending check and clears the flag that showQrCodeView reads.
     */
    public final void startAutoActivation() {
        wifiAdminActive = true;
        handler.sendEmptyMessageDelayed(authMessage, 1000);

        ((TextView)findViewById(R.id.tipinfoTextView)).setText("自动激活中...");
    }

    public final void stopAutoActivationTimer() {
        wifiAdminActive = false;
        handler.removeMessages(authMessage);

        ((TextView)findViewById(R.id.tipinfoTextView)).setText("");
    }

    public Button startButton = null;
}
