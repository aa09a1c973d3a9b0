/*
 * Drives the device's settings and registration screen: it binds the buttons of activity_reg,
 * fills the form from AppContext preferences, and moves the terminal between run modes (usb, xls,
 * reset) by writing the run_model preference, calling reloadRunModel and starting the next
 * activity. Activation and version checks are async JSON POSTs. Their parsed replies are passed to
 * the UI thread through runnables that carry the activity, alongside handleActiveResponse and
 * handleVersionResponse. A single messageHandler holds the timed work: code 8193 drives a bounded
 * activation retry loop, 8192 carries download results to the upgrade button, and any other code
 * shows toastMessage. Fields such as retryCount, toastMessage and upgradeUrl are written on one
 * path and read on another, so each writer sets the value before posting or clicking depends on
 * it.
 */
package com.minotra.padshow.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jstar.plus.R;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.JSONObjectBody;
import com.koushikdutta.async.parser.JSONObjectParser;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.activity.WelcomAct;
import com.minotra.sharedme.bean.AdGoodConfig;
import com.minotra.sharedme.bean.AdGoods;
import com.minotra.sharedme.bean.AdProductMeta;
import com.minotra.sharedme.bean.AdVideo;
import com.minotra.sharedme.view.FreeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.CancelChangeSystemTypeCallback;
import unnamed.CancelResetDataCallback;
import unnamed.ConfirmChangeSystemTypeCallback;
import unnamed.ConfirmResetDataCallback;
import unnamed.DigestUtil;
import unnamed.ImageUtils;
import unnamed.RegResultRunnable;
import unnamed.StringUtils;
import unnamed.UpdateDownloader;
import unnamed.VersionResponseRunnable;
import unnamed.WifiProvisioner;
import unnamed.WifiProvisionerListener;

public class RegActivity extends Activity implements View.OnClickListener {

    public static final String TAG = RegActivity.class.getSimpleName();

    public Button changeSystemTypeButton;

    /**
     * Created in onCreate with a listener bound to this activity; provisioning runs only between
     * onResume and onPause.
     */
    public WifiProvisioner wifiHelper;

    /**
     * Text shown by messageHandler for every message except 8192; callers set it before posting,
     * so a later write replaces the text of a message still queued.
     */
    public String toastMessage = "";

    /**
     * Budget for the 8193 retry loop, reset to 3 before each loop starts. Starting at 3 the loop
     * sends two activation requests: ticks bring it to 2 and 1, each rescheduling and activating,
     * and the tick that reaches 0 stops.
     */
    public int retryCount = 3;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, so handleMessage runs on the main thread and may touch views.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 8192) {
                // Drops any other queued download messages so only this result reaches the button.
                messageHandler.removeMessages(msg.what);
                setUpgradeButtonText(msg.obj.toString());
                return;
            } else if (msg.what == 8193) {
                // Each tick decrements, then queues the next tick 8 seconds out before sending the
                // request, so the loop continues even if the request is slow; onDestroy and a
                // successful activation remove pending ticks.
                retryCount--;
                if (retryCount > 0) {
                    messageHandler.sendEmptyMessageDelayed(8193, 8000);
                    activateDeviceRequest();
                }
            }

            // Reached by 8193 ticks as well as by showMessage, so every retry tick also re-shows
            // whatever toastMessage holds, including the final tick that sends nothing.
            AppContext.showToast(toastMessage);
        }
    };
    /**
     * Preference key for the offline-fallback budget in handleActiveResponse; it comes from
     * DigestUtil.md5 of the class name, so it is the same on every launch.
     */
    public String retryCounterKey = DigestUtil.md5(RegActivity.class.getSimpleName());
    /**
     * Looked up lazily by setUpgradeButtonText on first use and reused after that.
     */
    public Button upgradeButton = null;
    /**
     * Set only by handleVersionResponse when the server marks an update forced; a non-empty value
     * makes the upgrade click download it instead of checking again or installing locally.
     */
    public String upgradeUrl = null;
    /**
     * Becomes true only after a reply with success 1, so a failed or null reply leaves
     * checkLatestVersion free to send again.
     */
    public boolean versionChecked = false;
    /**
     * One FreeDialog is reused for both confirmation prompts; the title, message and both
     * callbacks are overwritten on every show, so nothing from the previous prompt carries over.
     */
    public FreeDialog dialog = null;
    /**
     * Counts taps on the title and is never reset, so from the tenth tap on, every tap toggles the
     * log panel.
     */
    public int titleClickCount = 0;
    public String wifiConfigInfo = "";

    /**
     * Deletes the files AdProductMeta.getFiles collects under sdcardDir, resets the video list,
     * empties products and categories and clears the saved mobile. It then replaces the config
     * with a fresh AdGoodConfig, carries over the type and the mode and serial fields, and finally
     * saves through AdGoods.save.
     */
    public static void resetGoodsData(RegActivity act) {
        AppContext.showSnackbar(act, act.getResources().getString(R.string.text_tip_reseting), 1000);


        // 清空展示图片
        List<File> imgs = new ArrayList<File>();

        imgs = AdProductMeta.getFiles(AppContext.sdcardDir + "/", imgs);

        for (File file : imgs) {
            // 如果图片存在则删除
            if (file.exists()) {
                // The result of delete is not checked; a file that cannot be removed stays and the
                // reset continues.
                file.delete();
            }
        }
        // 清空展示视频
        AdVideo.getInstance().Reset();


        AppContext.adGoods.data.products.clear();

        AppContext.adGoods.data.categorys.clear();

        // With the mobile cleared, onResume no longer auto-activates, because that path needs a
        // non-empty USER_MOBILE.
        AppContext.putStringPref("USER_MOBILE", "");

        // save old type
        int oldType = AppContext.adGoods.data.config.TYPx;


        // These values are read before the config is replaced because the new AdGoodConfig starts
        // from its own defaults; any field not copied back below is lost.
        int WKMx = AppContext.adGoods.data.config.WKMx;
        int PTMx = AppContext.adGoods.data.config.PTMx;
        int serial_btl = AppContext.adGoods.data.config.serial_btl;
        String serial_id = AppContext.adGoods.data.config.serial_id;
        int serial_num = AppContext.adGoods.data.config.serial_num;
        AppContext.adGoods.data.config = new AdGoodConfig();
        AppContext.adGoods.data.config.TYPx = oldType;
        // The same type also goes through setType as a string, so the field and whatever setType
        // derives from it agree with the old type.
        AppContext.adGoods.data.config.setType(oldType + "");
        AppContext.adGoods.data.config.WKMx = WKMx;
        AppContext.adGoods.data.config.PTMx = PTMx;
        AppContext.adGoods.data.config.serial_btl = serial_btl;
        AppContext.adGoods.data.config.serial_id = serial_id;
        AppContext.adGoods.data.config.serial_num = serial_num;

        // Saving comes after every in-memory change, so the stored data matches the reset state.
        AdGoods.save(act);
    }

    /**
     * Switches the persisted run model to reset and reloads it before handing over to
     * ResetActivity. finish comes first, but the start still happens because finish only schedules
     * teardown.
     */
    public final void resetDevice() {
        AppContext.putStringPref(this, "run_model", "reset");

        AppContext.instance.reloadRunModel();

        finish();

        Intent intent = new Intent(this, ResetActivity.class);

        startActivity(intent);
    }

    /**
     * Hides the QR panel, refills the form from preferences and restarts the activation retry loop
     * with a budget of 3 and a first tick after 10 ms. In xls mode it also turns auto-registration
     * on, which onResume and handleActiveResponse read.
     */
    public final void loadSettingsFields() {
        LinearLayout wifiConfigLayout = (LinearLayout) findViewById(R.id.layout_wificonfig);
        hideWithFade(wifiConfigLayout);
        String mobile = AppContext.getStringPref(this, "USER_MOBILE"); //当前保存的手机号码
        EditText txtMobile = (EditText) findViewById(R.id.txt_mobile);
        txtMobile.setText(mobile);
        EditText txtname = (EditText) findViewById(R.id.txt_name);
        txtname.setText(AppContext.getStringPref(this, "DEVICE_NAME"));
        EditText txtGroup = (EditText) findViewById(R.id.txt_group);
        txtGroup.setText(AppContext.getStringPref(this, "DEVICE_GROUP"));

        if (AppContext.instance.isXlsModel()) {
            AppContext.autoRegistering = true;
        }


        this.retryCount = 3;
        this.messageHandler.sendEmptyMessageDelayed(8193, 10);

    }

    /**
     * Marks settings closed and launches FlashActivity with auto_start through the application
     * context; NEW_TASK is required because that context is not an activity. This activity is not
     * finished here.
     */
    public final void startAutoRun() {

        AppContext.settingsClosed = true;

        Intent intent = new Intent(AppContext.instance.getApplicationContext(), FlashActivity.class);
        intent.putExtra("auto_start", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.instance.getApplicationContext().startActivity(intent);
    }

    /**
     * Brings the QR panel to the front and renders a 300x300 QR code of a URL carrying the device
     * id, the configured WebSocket host and the saved port (7272 when none is stored). It also
     * turns auto-registration off, so later resumes do not restart the retry loop on that flag
     * alone.
     */
    public final void showWifiQrCode() {
        TextView textView = (TextView) findViewById(R.id.wificonfiginfo);

        textView.setText("请使用微信扫码进行设置操作");

        LinearLayout wifiConfigLayout = (LinearLayout) findViewById(R.id.layout_wificonfig);
        wifiConfigLayout.bringToFront();
        showWithFade(wifiConfigLayout);

        String tipHost = AppConfig.wsHost;
        int tipPort = AppContext.getIntPref("wsport", 7272);

        String qrcodeUrl = ("http://") + AppConfig.domain + "/r/wxmp/device";
        qrcodeUrl += "&id=" + AppContext.deviceId;
        qrcodeUrl += "&noallow_id=0";
        qrcodeUrl += "&wshost=" + tipHost;
        qrcodeUrl += "&wsport=" + tipPort;
        qrcodeUrl += "&flavor=jpwx198";

        Bitmap bitmap = ImageUtils.createQrCode(qrcodeUrl, 300, 300);
        ImageView imageView = (ImageView) findViewById(R.id.imgWificonfig);
        imageView.setImageBitmap(bitmap);

        AppContext.autoRegistering = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The label changes only when request code 36864, the one used to open
        // ConfigInputTypeActivity, comes back with result code 8; the text is taken from the
        // select_run_model_text extra.
        if (resultCode == 8 && requestCode == 36864) {
            Button selBtn = (Button) findViewById(R.id.btn_system_setting);
            selBtn.setText(data.getStringExtra("select_run_model_text"));
        }
    }

    /**
     * The first block is an if/else chain and the later blocks are separate ifs, but view ids are
     * distinct, so at most one branch runs per click. The gd and weight branches only change
     * run_model in memory; nothing here saves it.
     */
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.btn_exit) {
            AppContext.settingsClosed = true;
            finish();
        } else if (viewID == R.id.btn_change_system_type) {
            // Created once and kept, so both prompts share one dialog instance.
            if (dialog == null)
                dialog = new FreeDialog(RegActivity.this);

            dialog.setTitle("确认要变更吗？");
            dialog.setMessage("1、网络版与单机版切换时，将重置数据、需要重新配置素材。\n" +
                    "2、确定智能终端运行方式后系统每次会自动运行此方式，直到人为手动修改为止。");
            dialog.setCancelable(true);
            dialog.setLeftBtnText(getResources().getString(R.string.text_confirm_button));
            dialog.setRightBtnText(getResources().getString(R.string.text_confirm_cancel));
            dialog.setConfirmCallBack(new ConfirmChangeSystemTypeCallback(this));
            dialog.setCancelCallBack(new CancelChangeSystemTypeCallback(this));
            dialog.show();
        } else if (viewID == R.id.btn_net_sets) {
            Intent intent = new Intent(RegActivity.this, ConfigNetActivity.class);
            startActivity(intent);
        } else if (viewID == R.id.btn_reset_data) {

            if (dialog == null)
                dialog = new FreeDialog(RegActivity.this);

            String message = getResources().getString(R.string.text_confirm);
            dialog.setTitle(message);
            message = getResources().getString(R.string.text_tip_reset_data);
            dialog.setMessage(message);
            dialog.setCancelable(true);
            dialog.setLeftBtnText(getResources().getString(R.string.text_confirm_button));
            dialog.setRightBtnText(getResources().getString(R.string.text_confirm_cancel));
            dialog.setConfirmCallBack(new ConfirmResetDataCallback(this));
            dialog.setCancelCallBack(new CancelResetDataCallback(this));
            dialog.show();
        } else if (viewID == R.id.btn_system_gd
                || viewID == R.id.btn_system_weight) {
            if (viewID == R.id.btn_system_gd) {
                AppContext.adGoods.data.config.run_model = "gd";
            } else {
                AppContext.adGoods.data.config.run_model = "weight";
            }
        }
        // Requires loaded goods with at least one product; the null check comes first so the size
        // check never dereferences null.
        if (viewID == R.id.btn_serial_confirm) {
            if (AppContext.adGoods == null) {
                AppContext.showToast("请先配置展品列表");
                return;
            }
            if (AppContext.adGoods.data.products.size() == 0) {
                AppContext.showToast("请先配置展品列表");
                return;
            }

            if (AppContext.instance.isUsbModel()) {
                Intent intent = new Intent(RegActivity.this, ConfigUsbSerialActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(RegActivity.this, ConfigUsbSerialActivity.class);
                startActivity(intent);
            }

        }
        if (viewID == R.id.btn_system_setting) {
            Intent intent = new Intent(RegActivity.this, ConfigInputTypeActivity.class);
            startActivityForResult(intent, 36864);
        }
        if (viewID == R.id.btn_goods_ui_config) {
            Intent intent = new Intent(RegActivity.this, ConfigGoodsUIActivity.class);
            startActivity(intent);
        }
        if (viewID == R.id.btn_weight_verfiy) {
            Intent intent = new Intent(RegActivity.this, ConfigWeightVerfiyActivity.class);
            startActivity(intent);
        }
        if (viewID == R.id.btn_integer_sets) {
            Intent intent = new Intent(RegActivity.this, ConfigHubInterfaceActivity.class);
            startActivity(intent);
        }
        // In usb mode a known forced-update URL wins; otherwise the click installs sies.apk from
        // sdcardDir, and only when AppContext.usbApkAllowed is set. In xls mode it downloads a
        // known URL or asks the server again; other modes do nothing.
        if (viewID == R.id.btn_upgrade) {

            if (AppContext.instance.isUsbModel()) {
                if (!TextUtils.isEmpty(upgradeUrl)) {
                    this.downloadUpdate(this.upgradeUrl);
                    return;
                }
                File file = new File(AppContext.sdcardDir + "/sies.apk");
                if (file.exists()) {
                    if (AppContext.usbApkAllowed == true) {
                        AppContext.showToast(getResources().getString(R.string.text_tip_upgrading));
                        Intent install = new Intent(Intent.ACTION_VIEW);

                        // From API 24 a file Uri may not be passed to another app, so the apk is
                        // shared as a content Uri through FileProvider, whose authority must match
                        // the provider declared for the app. setFlags replaces all flags with the
                        // read grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本 >= 24，即：Build.VERSION.SDK_INT >= 24
                            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                            Uri contentUri = FileProvider.getUriForFile(RegActivity.this, "com.jstar.plus.provider", file);//通过FileProvider创建一个content类型的Uri
                            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                        } else {
                            // Older releases accept a plain file Uri, and NEW_TASK is set on this
                            // path only.
                            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        startActivity(install);
                    } else {
                        AppContext.showToast(getResources().getString(R.string.text_need_reboot_and_use_usb));
                    }
                } else {
                    AppContext.showToast(getResources().getString(R.string.text_tip_no_apk));
                }
            } else if (AppContext.instance.isXlsModel()) {
                if (!TextUtils.isEmpty(upgradeUrl)) {
                    this.downloadUpdate(this.upgradeUrl);
                    return;
                }
                // Does nothing when an earlier version reply already succeeded, because
                // versionChecked short-circuits the request.
                this.checkLatestVersion();
            }
        }
    }

    /**
     * Order matters here. The USB usage check runs before setContentView, so an expired device
     * leaves for OfflineStartup without building the layout. When goods data is missing the
     * activity finishes, yet the code after the if/else still runs, reloading the run model and
     * filling the ip label, because finish does not return.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiHelper = new WifiProvisioner(this);
        wifiHelper.listener = new WifiProvisionerListener(this);
        // 如果是usb版，且超出使用期限
        if (AppContext.instance.isUsbModel()) {
            int used = AppContext.instance.getUsbUsed();
            int usbMaxUsed = AppContext.instance.getUsbMaxUsed();
            // Example: with 30 uses recorded and a maximum of 30 the screen still opens; 31 uses
            // send it to OfflineStartup.
            if (used > usbMaxUsed) {
                Intent intent = new Intent(this, OfflineStartup.class);
                startActivity(intent);
                finish();
                return;
            }
        }

        AppContext.instance.enableAdb();

        this.setContentView(R.layout.activity_reg);

        View titleTextView = findViewById(R.id.title_syssetsTextView);
        titleTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                titleClickCount++;
                // At ten taps the log panel starts toggling. It is filled from
                // AppContext.getAppLog when shown, and its text is cleared when hidden.
                if (titleClickCount >= 10) {
                    View scrollViewAppLog = (View) findViewById(R.id.scrollViewAppLogTextView);
                    TextView appLogTextView = (TextView) findViewById((R.id.applogTextView));
                    if (scrollViewAppLog.getVisibility() == View.GONE) {
                        scrollViewAppLog.setVisibility(View.VISIBLE);
                        appLogTextView.setText(AppContext.getAppLog());
                    } else {
                        scrollViewAppLog.setVisibility(View.GONE);
                        appLogTextView.setText("");
                    }
                }
            }
        });
        Button reg = (Button) findViewById(R.id.btn_reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegActivity.this.findViewById(R.id.panel_reg).setVisibility(View.GONE);
                RegActivity.this.findViewById(R.id.panel_tools).setVisibility(View.VISIBLE);
            }
        });

        Button regUsb = (Button) findViewById(R.id.btn_reg_usb);
        regUsb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegActivity.this.startUsbMode();
            }
        });

        Button reset = (Button) findViewById(R.id.btn_reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegActivity.this.resetDevice();
            }
        });
        Button serialSetting = (Button) findViewById(R.id.btn_serial_reset);
        serialSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegActivity.this.openSettings();
            }
        });
        final Button serialDebug = (Button) findViewById(R.id.btn_serial_debug);
        serialDebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the in-memory flag and stores it as 1 or 0 under app_is_debug, which the
                // label code below reads on the next creation.
                AppContext.debugEnabled = AppContext.debugEnabled ? false : true;
                AppContext.putIntPref("app_is_debug", AppContext.debugEnabled ? 1 : 0);
                if (AppContext.debugEnabled) {
                    serialDebug.setText("日志（已开启）");
                } else {
                    serialDebug.setText("日志（未开启）");
                }
            }
        });
        if (AppContext.getIntPref("app_is_debug", 0) == 1) {
            serialDebug.setText("日志（已开启）");
        } else {
            serialDebug.setText("日志（未开启）");
        }
        // The tools panel is shown by default; btn_showreg and btn_reg swap between it and the
        // registration panel.
        this.findViewById(R.id.panel_tools).setVisibility(View.VISIBLE);

        this.findViewById(R.id.btn_showreg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegActivity.this.findViewById(R.id.panel_reg).setVisibility(View.VISIBLE);
                RegActivity.this.findViewById(R.id.panel_tools).setVisibility(View.GONE);
            }
        });

        this.findViewById(R.id.btn_active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegActivity.this.activateDeviceRequest();
            }
        });

        // Without goods data there is nothing to configure. The message depends on run mode: xls
        // devices are pointed to admin login and usb devices to USB import.
        if (AppContext.adGoods == null) {
            String msg = getResources().getString(R.string.text_no_config_data);

            if (AppContext.instance.isXlsModel()) {
                msg = getResources().getString(R.string.text_need_login_admin_config_data);
            } else if (AppContext.instance.isUsbModel()) {
                msg = getResources().getString(R.string.text_need_use_usb_config_data);
            }

            AppContext.showToast(msg);

            finish();
        } else {

            // 加载手机号码
            String mobile = AppContext.getStringPref(this, "USER_MOBILE"); //当前保存的手机号码
            EditText txtMobile = (EditText) findViewById(R.id.txt_mobile);
            txtMobile.setText(mobile);

            // The label names the current system and offers the other, chosen by isWeightModel.
            String runModelString = AppContext.adGoods.data.config.isWeightModel() ? "称重系统\r\n点击改为光电系统" : "光电系统\r\n点击改为称重系统";
            Button systemSetting = (Button) findViewById(R.id.btn_system_setting);
            systemSetting.setText(runModelString);

            changeSystemTypeButton = (Button) findViewById(R.id.btn_change_system_type);
            if (AppContext.instance.isUsbModel()) {
                changeSystemTypeButton.setText("更换为网络版");
            } else if (AppContext.instance.isXlsModel()) {
                changeSystemTypeButton.setText("更换为单机版");
            }

            if (AppContext.instance.isXlsModel()) {
                this.findViewById(R.id.btn_net_sets).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.btn_net_sets).setVisibility(View.GONE);
            }
            if (AppContext.adGoods.data.config.isWeightModel()) {
                this.findViewById(R.id.btn_weight_verfiy).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.btn_weight_verfiy).setVisibility(View.GONE);
            }

            this.findViewById(R.id.btn_integer_sets).setVisibility(View.GONE);

            this.findViewById(R.id.btn_serial_confirm).setVisibility(View.GONE);
            if (AppContext.adGoods.data.config.TYPx == -1) {
                this.findViewById(R.id.btn_serial_confirm).setVisibility(View.GONE);
            }
            if (AppContext.instance.isUsbModel()) {
                this.findViewById(R.id.btn_upgrade).setVisibility(View.GONE);
            }
            // Runs the version check on every creation that has goods data; the reply sets the
            // upgrade button text.
            this.checkLatestVersion();
        }

        AppContext.instance.reloadRunModel();

        TextView ipTextView = (TextView) findViewById(R.id.ip);
        // Shows the local ip, then " - v", the version name, a dot and the version code;
        // String.valueOf turns a null ip into the text null rather than failing.
        String ipSummary = String.valueOf(AppContext.localIp).concat(" - v").concat(AppContext.instance.getVersionName()).concat(".").concat(AppContext.instance.getVersionCode());
        ipTextView.setText(ipSummary);
    }


    /**
     * Removes pending retry ticks so none fire after the activity is gone; queued 8192 download
     * messages are not removed here.
     */
    public void onDestroy() {
        messageHandler.removeMessages(8193);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the whole process instead of returning to a previous screen; the super
        // call below is only reached for other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
        // Stops Wi-Fi provisioning while the screen is not in front; onResume starts it again.
        if (wifiHelper != null) {
            wifiHelper.stopProvisioning();
        }
    }

    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Each resume reloads the form from preferences so changes made in other settings screens show
     * up. In xls mode without a room id, a saved mobile triggers one immediate activation. An
     * autostart extra or the autoRegistering flag also restarts the retry loop, so both can send
     * requests on the same resume.
     */
    public void onResume() {
        super.onResume();

        // 加载手机号码
        String mobile = AppContext.getStringPref(this, "USER_MOBILE"); //当前保存的手机号码
        EditText txtMobile = (EditText) findViewById(R.id.txt_mobile);
        txtMobile.setText(mobile);
        EditText txtname = (EditText) findViewById(R.id.txt_name);
        txtname.setText(AppContext.getStringPref(this, "DEVICE_NAME"));
        EditText txtGroup = (EditText) findViewById(R.id.txt_group);
        txtGroup.setText(AppContext.getStringPref(this, "DEVICE_GROUP"));

        if (AppContext.adGoods != null) {


            if (AppContext.adGoods.data.config.isWeightModel()) {
                this.findViewById(R.id.btn_weight_verfiy).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.btn_weight_verfiy).setVisibility(View.GONE);
            }
        }

        if (AppContext.instance.isXlsModel()) {
            if (TextUtils.isEmpty(AppContext.getRoomId())) {
                if (!TextUtils.isEmpty(mobile)) {
                    String adminTag = TAG + "wifiadmin";

                    this.activateDeviceRequest();
                }
            }
        }

        if (this.getIntent().hasExtra("autostart") || AppContext.autoRegistering) {
            this.retryCount = 3;
            messageHandler.sendEmptyMessageDelayed(8193, 10);

            String adminTag = TAG + "wifiadmin";
            String logMessage = "RegActivity.onResume() : 启动自动运行，" + this.retryCount;
        }

        if (wifiHelper != null) {
            wifiHelper.startProvisioning();
        }
    }

    /**
     * Persists usb as run model, reloads it and reopens FlashActivity; activateDeviceRequest calls
     * this in usb mode instead of contacting the server.
     */
    public final void startUsbMode() {
        AppContext.putStringPref(this, "run_model", "usb");
        AppContext.instance.reloadRunModel();
        finish();

        Intent intent = new Intent(this, FlashActivity.class);
        startActivity((intent));
    }

    public final void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Posts a code other than 8192 and 8193, so the toast is shown on the handler's thread even
     * when this is called from another thread.
     */
    public final void showMessage(String message) {
        this.toastMessage = message;
        messageHandler.sendEmptyMessage(4096);
    }

    /**
     * Reads the form, fills defaults and posts the activation as JSON to baseUrl plus home/active
     * with a 3 second timeout. An empty mobile stops before any request is made.
     */
    public final void activateDeviceRequest() {
        String adminTag = TAG + "-wifiadmin";
        if (AppContext.instance.isUsbModel()) {
            this.startUsbMode();

            return;
        }

        EditText txt = (EditText) findViewById(R.id.txt_mobile);
        String mobile = txt.getEditableText().toString();

        txt = (EditText) findViewById(R.id.txt_password);
        String password = txt.getEditableText().toString();
        txt = (EditText) findViewById(R.id.txt_name);
        String deviceName = txt.getEditableText().toString();
        txt = (EditText) findViewById(R.id.txt_group);
        String deviceGroup = txt.getEditableText().toString();

        if (TextUtils.isEmpty(deviceName)) {
            // An empty name becomes the ten characters at positions 5 to 14 of the device id; the
            // id must be at least 15 characters long or substring throws.
            deviceName = AppContext.deviceId.substring(5, 15);
        }


        if (TextUtils.isEmpty(deviceGroup)) {
            deviceGroup = "未分组";
        }

        // Trimmed so a mobile of only spaces counts as empty below.
        if (mobile != null) {
            mobile = mobile.trim();
        }

        if (TextUtils.isEmpty(mobile)) {
            toastMessage = "请先配置终端信息";
            // Same effect as showMessage: the text is set first, then the handler shows it.
            messageHandler.sendEmptyMessage(4096);

            return;
        }

        this.showMessage(getResources().getString(R.string.text_startup));

        String url = StringUtils.join(new StringBuilder(), AppConfig.baseUrl, "home/active");
        Multimap params = new Multimap();
        params.put("id", AppContext.deviceId);
        params.put("name", deviceName);
        params.put("group", deviceGroup);
        params.put("m", mobile);
        params.put("p", password);
        AsyncHttpRequest httpRequest = new AsyncHttpPost(url);
        httpRequest.setTimeout(3000);
        // Multimap holds a list per key; toSingleMap keeps one value per key, so the JSON body has
        // plain string fields.
        httpRequest.setBody(new JSONObjectBody(new JSONObject(params.toSingleMap())));

        AsyncHttpClient.getDefaultInstance().execute(httpRequest, new JSONObjectParser(), new AsyncHttpClient.RequestCallbackBase() {
            @Override
            public void onCompleted(Exception e, Object src, Object result) {
                AsyncHttpResponse response = (AsyncHttpResponse) src;
                JSONObject body = (JSONObject) result;
                // The callback runs off the main thread, so all view work is deferred through
                // runOnUiThread; the body it passes along may be null when the request failed or
                // timed out.
                RegActivity.this.runOnUiThread(new RegResultRunnable(RegActivity.this, body));
            }
        });
    }


    /**
     * Posts the current version, device id, saved mobile and run model (net for xls, usb
     * otherwise) with fixed interface and flavor fields. The reply goes to the UI thread through
     * VersionResponseRunnable.
     */
    public final void checkLatestVersion() {
        if (this.versionChecked) {
            return;
        }

        String url = AppConfig.baseUrl + "home/xls_last_version";
        Multimap params = new Multimap();
        params.put("fuc", AppContext.instance.getVersionCode());
        // Date.toString gives the device's local time in its default text form.
        params.put("dt", (new Date()).toString());
        params.put("fun", AppContext.instance.getVersionName());
        params.put("did", AppContext.deviceId);
        params.put("um", AppContext.getStringPref("USER_MOBILE"));
        params.put("runmodel", AppContext.instance.isXlsModel() ? "net" : "usb");
        params.put("SERIAL_INTERFACE", "205");
        params.put("boot_no_ui", "0");
        params.put("flavor", "jpwx198");
        AsyncHttpRequest httpRequest = new AsyncHttpPost(url);
        httpRequest.setTimeout(3000);
        httpRequest.setBody(new JSONObjectBody(new JSONObject(params.toSingleMap())));

        AsyncHttpClient.getDefaultInstance().execute(httpRequest, new JSONObjectParser(), new AsyncHttpClient.RequestCallbackBase() {
            @Override
            public void onCompleted(Exception e, Object src, Object result) {
                AsyncHttpResponse response = (AsyncHttpResponse) src;
                JSONObject body = (JSONObject) result;
                RegActivity.this.runOnUiThread(new VersionResponseRunnable(RegActivity.this, body));
            }
        });
    }

    /**
     * Hide the the view with fade effect.
     *
     * @param {view} the view to hide
     */
    public void hideWithFade(final View view) {
        this.hideWithFade(view, 1000);
    }

    /**
     * Hide the the view with fade effect.
     *
     * @param {view} the view to hide
     * @param {duration} the duration in milliseconds
     */
    public void hideWithFade(final View view, long duration) {
        // A zero duration hides the view at once and skips onHideFinished, which is only called
        // when an animation ends.
        if (duration == 0) {
            view.setVisibility(View.GONE);
            return;
        }

        // Alpha goes from 1 to 0 and GONE is set only at the end, so the view keeps its space
        // during the fade and is left at alpha 0 afterwards.
        final ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        fade.setDuration(duration);
        fade.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                RegActivity.this.onHideFinished();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        fade.start();
    }

    /**
     * Show the view with fade effect.
     *
     * @param {view} the view to show
     */
    public void showWithFade(final View view) {
        this.showWithFade(view, 1000);
    }

    /**
     * Show the view with fade effect.
     *
     * @param {view}     the view to show
     * @param {duration} the duration in milliseconds
     */
    public void showWithFade(final View view, long duration) {
        // Visibility is set before animating so the fade-in can be seen. With a zero duration the
        // view keeps whatever alpha it has, so a view faded out earlier stays transparent, and
        // onShowFinished is not called.
        view.setVisibility(View.VISIBLE);
        if (duration == 0) {
            return;
        }
        // Starting from 0 resets the alpha that hideWithFade left behind.
        final ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fade.setDuration(duration);
        fade.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RegActivity.this.onShowFinished();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        fade.start();
    }

    /**
     * Empty hooks called when a fade animation ends; subclasses can override them.
     */
    public void onHideFinished() {
    }

    public void onShowFinished() {
    }

    /**
     * A reply with success 1 stores the data fields, switches to xls mode and opens WelcomAct. Any
     * other success value shows the server message, and missing required keys show the data-error
     * text. A null reply in xls mode spends one unit of the stored offline budget to open
     * OfflineGridActivity.
     */
    public final void handleActiveResponse(JSONObject activeResponse) {
        boolean success = false;

        if (activeResponse != null) {
            try {
                // getInt throws when success is absent, which lands in the catch below.
                success = activeResponse.getInt("success") == 1;
                if (success) {
                    JSONObject data = activeResponse.getJSONObject("data");
                    // roomid is read as a long and stored as its decimal string; a non-empty room
                    // id stops onResume from auto-activating.
                    AppContext.setRoomId(Long.valueOf(data.getLong("roomid")).toString());
                    AppContext.putStringPref("DEVICE_NAME", data.getString("name"));
                    AppContext.putStringPref("DEVICE_GROUP", data.getString("group"));
                    // The stored mobile is the one currently in the form, not a value from the
                    // reply.
                    EditText txt = (EditText) findViewById(R.id.txt_mobile);
                    String mobile = txt.getEditableText().toString();
                    AppContext.putStringPref("USER_MOBILE", mobile);


                    JSONObject wsinfo = data.optJSONObject("wsinfo");
                    if (wsinfo != null) {
                        String wshost = wsinfo.optString("wshost", AppConfig.wsHost);
                        int wsport = wsinfo.optInt("wsport", 7272);

                        AppContext.putStringPref("wshost", wshost);
                        AppContext.putIntPref("wsport", wsport);
                    }

                    JSONObject noruninfo = data.optJSONObject("noruninfo");
                    if (noruninfo != null) {
                        int no_run = noruninfo.optInt("no_run", 0);
                        String no_run_msg = noruninfo.optString("no_run_msg", "不可使用");
                        // A blocked device shows the message and returns after name, group, mobile
                        // and socket settings are already saved, but before the run model changes
                        // or the screen closes.
                        if (no_run == 1) {
                            showMessage(no_run_msg);
                            return;
                        }
                    }

                    JSONObject dbinfo = data.optJSONObject("dbinfo");
                    if (dbinfo != null) {
                        AppContext.putStringPref("dbhosturl", dbinfo.optString("dbhosturl", AppConfig.baseUrl));
                    }

                    // Each domain is applied in its own call, with an empty string for the other
                    // argument.
                    if (data.has("domain")) {
                        String domain = data.optString("domain", "main.example");
                        AppConfig.setDomains(domain, "");
                    }
                    if (data.has("plus_domain")) {
                        String plus_domain = data.optString("plus_domain", "extra.example");
                        AppConfig.setDomains("", plus_domain);
                    }

                    if (data.has("auth_over")) {
                        String auth_over = data.optString("auth_over", "");
                        AppContext.putStringPref("auth_over", auth_over);
                    }


                    int rc = AppContext.instance.getRunCount();
                    String device_address = "";
                    String start_date = "";
                    String expiry_date = "";
                    JSONObject extinfo = data.optJSONObject("extinfo");


                    if (extinfo != null) {
                        device_address = extinfo.optString("addr", "");
                        start_date = extinfo.optString("start_date", "");
                        expiry_date = extinfo.optString("expiry_date", "");
                        // Example: with a stored run count of 5, a c of 20 saves 20, a c of 0
                        // keeps 5, and a missing c also defaults to 5.
                        int no_login_run_c = extinfo.optInt("c", rc);

                        if (no_login_run_c != 0) {
                            rc = no_login_run_c;
                        }
                    }
                    // Address and dates are written even when extinfo is absent, as empty strings,
                    // which replaces earlier values.
                    AppContext.putStringPref(this, "device_addr", device_address);
                    AppContext.putStringPref(this, "device_start_date", start_date);
                    AppContext.putStringPref(this, "device_expiry_date", expiry_date);

                    AppContext.instance.setRunCountAndSave(rc);

                    AppContext.putStringPref(this, "run_model", "xls");

                    AppContext.instance.reloadRunModel();

                    String info = activeResponse.toString();
                    // The socket connects and WelcomAct starts. Then the offline budget resets to
                    // 10, auto-registration ends and pending retry ticks are removed before
                    // finish, so this screen sends no further activation.
                    AppContext.connectWebSocket(true);
                    final Intent intent = new Intent(this, WelcomAct.class);
                    this.startActivity(intent);
                    AppContext.putIntPref(this.retryCounterKey, 10);

                    AppContext.autoRegistering = false;
                    this.messageHandler.removeMessages(8193);

                    String adminTag = TAG + "wifiadmin";
                    this.finish();

                    return;
                } else {
                    String message = activeResponse.getString("message");
                    this.showMessage(message);
                }
            } catch (JSONException e) {
                this.showMessage(getResources().getString(R.string.text_active_data_error));
            }
        } else {
            if (AppContext.instance.isXlsModel()) {
                // This local retryCount shadows the field and counts stored offline fallbacks,
                // defaulting to 10. Example: a stored 10 becomes 9 and opens OfflineGridActivity.
                // When a stored 1 would reach 0, nothing is saved and the disconnect message
                // shows, so the value stays at 1 until a success resets it, after nine fallbacks.
                int retryCount = AppContext.getIntPref(this.retryCounterKey, 10);
                retryCount--;
                if (retryCount > 0) {
                    AppContext.putIntPref(this.retryCounterKey, retryCount);

                    EditText txt = (EditText) findViewById(R.id.txt_mobile);
                    String mobile = txt.getEditableText().toString();
                    AppContext.putStringPref("USER_MOBILE", mobile);

                    // The fallback also switches the run model to xls before the offline grid
                    // opens.
                    AppContext.putStringPref(this, "run_model", "xls");

                    AppContext.instance.reloadRunModel();

                    Intent intent = new Intent(this, OfflineGridActivity.class);
                    startActivity((intent));
                    this.finish();
                } else {
                    this.showMessage(getResources().getString(R.string.text_net_disconnect));

                    if (AppContext.autoRegistering == true && TextUtils.isEmpty(AppContext.getRoomId())) {
                        String mobile = AppContext.getStringPref(this, "USER_MOBILE"); //当前保存的手机号码
                        if (!TextUtils.isEmpty(mobile)) {

                        }
                    }
                }
            }
        }
    }

    /**
     * A null reply only shows the current version and leaves versionChecked false. With success 1,
     * a forced value of 1 stores the download URL, defaulting to baseUrl plus app/sies.apk, and
     * announces a new version; any other forced value shows the is-latest text. A success other
     * than 1 leaves the button unchanged.
     */
    public final void handleVersionResponse(JSONObject versionResponse) {
        if (versionResponse == null) {
            String currentVerStr = String.format(Locale.getDefault(), this.getResources().getString(R.string.text_current_version), AppContext.instance.getVersionName(), AppContext.instance.getVersionCode());
            ((Button) findViewById(R.id.btn_upgrade)).setText(currentVerStr);
            return;
        }

        try {
            boolean success = versionResponse.getInt("success") == 1;
            if (success) {
                JSONObject data = versionResponse.getJSONObject("data");
                String versionName = AppContext.instance.getVersionName();
                String versionCode = AppContext.instance.getVersionCode();

                int forced = data.optInt("forced", 0);
                if (forced == 1) {
                    this.upgradeUrl = data.optString("url", AppConfig.baseUrl + "app/sies.apk");
                    ((Button) findViewById(R.id.btn_upgrade)).setText(this.getResources().getString(R.string.text_has_new_version));
                } else {
                    String currentVerStr = String.format(Locale.getDefault(), this.getResources().getString(R.string.text_is_last_version), versionName, versionCode);
                    ((Button) findViewById(R.id.btn_upgrade)).setText(currentVerStr);
                }

                this.versionChecked = true;
            }
        } catch (JSONException e) {
            AppContext.showToast(getResources().getString(R.string.text_has_error));
        }
    }

    /**
     * Runs on the handler's thread for 8192 messages; the button is looked up once and reused.
     */
    private void setUpgradeButtonText(String message) {
        if (this.upgradeButton == null) {
            this.upgradeButton = (Button) findViewById(R.id.btn_upgrade);
        }
        this.upgradeButton.setText(message);
    }

    /**
     * Saves the current startup mode under startup_reinstall before anything else. URLs containing
     * the hard-coded host string open in an external viewer through ACTION_VIEW. Other URLs are
     * fetched by UpdateDownloader, which is given the application context rather than the
     * activity.
     */
    public final void downloadUpdate(String url) {
        AppContext.putStringPref("startup_reinstall", AppContext.getStartupMode());

        if (url.contains("qq.com")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
            return;
        }
        UpdateDownloader downloader = new UpdateDownloader(this.getApplicationContext(), url);
        downloader.listener = new UpdateDownloader.Listener() {

            @Override
            public void onResult(int result, String downloadDst) {
                // The result code is not forwarded. Only downloadDst reaches the handler, 100 ms
                // later, where it becomes the upgrade button text.
                Message message = new Message();
                message.what = 8192; //download message
                message.obj = downloadDst;
                RegActivity.this.messageHandler.sendMessageDelayed(message, 100);
            }
        };
        downloader.start();
    }
}
