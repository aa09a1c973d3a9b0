/*
 * Base Activity that gives every screen the same shell: a full-screen, title-less window with
 * act_base as the content view, a root container and a title bar whose buttons go through one
 * listener to overridable click hooks. Subclasses place content in rootLayout with addView and
 * label the bar with setTitle. Loading and network-error overlays are added to and removed from
 * the same root and tracked in fields. Also provided are dialog and toast helpers, login checks,
 * and logout, which clears the "userdata" preferences and notifies listeners. onCreate must run
 * before any view helper, because it sets rootLayout and titleBar.
 */
package com.minotra.sharedme.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.usercenter.LoginAct;
import com.minotra.sharedme.view.FreeDialog;

import java.lang.ref.WeakReference;

import unnamed.ActivityTracker;
import unnamed.ImageUtils;
import unnamed.LoginStateNotifier;
import unnamed.TroubleTipTimer;

public class BaseActivity extends Activity {
    public RelativeLayout rootLayout = null;
    public LinearLayout netWorkErrlayout = null;
    public LinearLayout loaddingDialog = null;
    public RelativeLayout titleBar = null;
    public boolean isLeftEntry = false;
    public ProgressDialog mProgressDialog = null;
    /**
     * Static, so shared by every BaseActivity instance. getBleEnabledStatus resets this flag and
     * the next one when isRetry is true.
     */
    public static boolean isCheckBleStatusMsgShowed = false;
    public static boolean isCheckBleStatused = false;
    public ICheckBleStatus onCheckBleStatus = null;
    /**
     * Filled from the default display's metrics in onCreate, and zero before that.
     */
    public int widthPixels;
    public int heightPixels;

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a finished
     * activity reachable. The switch has no cases, so every message is consumed with no effect.
     */
    public static class HandlerExtension extends Handler {
        public WeakReference<BaseActivity> mActivity;

        public HandlerExtension(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseActivity theActivity = mActivity.get();
            if (theActivity == null) {
                theActivity = new BaseActivity();
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
            }
        }
    }

    /**
     * The instance passed to getBleEnabledStatus is stored in onCheckBleStatus.
     */
    public interface ICheckBleStatus {
        public void BleStatus(boolean status);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.appear, R.anim.disappear);
        // Window features must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The casts that follow assume act_base contains rootLayout, titleBar, btnLeft, btnRight1,
        // btnRight2 and backButton with these view types.
        setContentView(R.layout.act_base);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        btnLeft = (TextView) findViewById(R.id.btnLeft);
        btnRight1 = (TextView) findViewById(R.id.btnRight1);
        btnRight2 = (TextView) findViewById(R.id.btnRight2);
        // All four buttons share titleBarClickListener, which chooses the action by view id.
        btnLeft.setOnClickListener(titleBarClickListener);
        btnRight1.setOnClickListener(titleBarClickListener);
        btnRight2.setOnClickListener(titleBarClickListener);

        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(titleBarClickListener);
        btnRight1.setTextColor(Color.BLACK);
        btnRight2.setTextColor(Color.BLACK);

        //从度量信息中获取宽高

        DisplayMetrics outMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        widthPixels = outMetrics.widthPixels;



        heightPixels = outMetrics.heightPixels;
    }

    public void addView(View view) {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // Content fills the root, but its bottom edge is kept above the titleBar view.
        lp.addRule(RelativeLayout.ABOVE, R.id.titleBar);
        rootLayout.addView(view, lp);
        ImageUtils.bindView(this);
    }

    public void addView(View view, int belowViewId) {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // The top edge is also anchored below belowViewId, so the content sits between that view
        // and the title bar.
        lp.addRule(RelativeLayout.BELOW, belowViewId);
        lp.addRule(RelativeLayout.ABOVE, R.id.titleBar);
        rootLayout.addView(view, lp);
        ImageUtils.bindView(this);
    }

    public void addView(int resource) {
        // Inflating with a null parent means the layout_* attributes of the XML root are ignored,
        // and the params set in addView(View) apply instead.
        View view = View.inflate(this, resource, null);
        addView(view);
    }

    public void addView(int resource, int belowViewId) {
        View view = View.inflate(this, resource, null);
        addView(view, belowViewId);
    }

    public void showLoadingDialog() {
        // Any earlier loading view is removed first, so only one is attached at a time.
        closeLoadingDialog();
        loaddingDialog = (LinearLayout) View.inflate(
                getApplicationContext(), R.layout.loading_dialog, null);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added after the content, so it is drawn on top, centered in the root.
        rootLayout.addView(loaddingDialog, lp);
    }

    public void showLoadingDialog(String text) {
        closeLoadingDialog();
        loaddingDialog = (LinearLayout) View.inflate(
                getApplicationContext(), R.layout.loading_dialog, null);
        TextView textView = (TextView) loaddingDialog
                .findViewById(R.id.loading_text);
        // Replaces the layout's default loading text with the caller's text.
        textView.setText(text);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(loaddingDialog, lp);
    }

    /**
     * Hides, detaches and forgets the current loading view. Both show methods call it to replace
     * an earlier overlay.
     */
    public void closeLoadingDialog() {
        if (loaddingDialog != null) {
            loaddingDialog.setVisibility(View.GONE);
        }
        rootLayout.removeView(loaddingDialog);
        loaddingDialog = null;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Uses overridePendingTransition, so it affects the transition of the activity start or finish
     * that was just requested.
     */
    public void nextTransition() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void finish(boolean isSlide) {
        if (isSlide) {
            super.finish();
        } else {
            finish();
        }
    }

    public void showWaitingDialog(String message) {
        // A dialog already showing is dismissed before the new one replaces it in mProgressDialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        // Not cancelable, so the back key does not close it. Only closeWaitingDialog or another
        // showWaitingDialog call does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void showWaitingDialog(int resourceid) {
        String message = getResources().getString(resourceid);
        showWaitingDialog(message);
    }

    public void closeWaitingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    public void showToast(String message) {
        // Defaults to the long toast duration.
        showToast(message, Toast.LENGTH_LONG);
    }

    public void showToast(String message, int showtype) {
        Toast.makeText(getApplicationContext(), message, showtype).show();
    }

    public void AlertMessage(String msg, String title, View.OnClickListener ok) {
        // Uses the fixed labels "查看" and "关闭", with no cancel listener and a cancelable dialog.
        AlertMessage(msg,title,"查看","关闭",ok);
    }

    public void AlertMessage(String msg, String title, String okButtonString,
                             String cancelButtonString, View.OnClickListener ok) {
        AlertMessage(msg, title, okButtonString, cancelButtonString, ok,
                null, true);
    }


    /**
     * FreeDialog's left button is the OK action and its right button is cancel. Both listeners are
     * called with a null view, so they must not use their argument. The cancel listener is
     * optional.
     */
    public void AlertMessage(String msg, String title, String okButtonString,
                             String cancelButtonString,
                             View.OnClickListener onOkClickListener,
                             View.OnClickListener onCancelClickListener, boolean Cancelable) {
        final FreeDialog freedialog = new FreeDialog(this);
        freedialog.setTitle(title);
        freedialog.setMessage(msg);
        freedialog.setCancelable(Cancelable);
        freedialog.setLeftBtnText(okButtonString);
        freedialog.setRightBtnText(cancelButtonString);
        freedialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
            @Override
            public void onCallBack() {
                onOkClickListener.onClick(null);
            }
        });

        freedialog.setCancelCallBack(new FreeDialog.CancelCallBack() {
            @Override
            public void onCancelBack() {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(null);
                }
            }
        });
        freedialog.show();
    }

    public void AlertMessage(String msg, String title, String okButtonString,
                             String cancelButtonString,
                             DialogInterface.OnClickListener clickListener, boolean Cancelable) {
        // Both buttons use one listener, which tells them apart by its which argument (positive or
        // negative button).
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(msg)
                .setPositiveButton(okButtonString, clickListener)
                .setNegativeButton(cancelButtonString, clickListener)
                .setCancelable(Cancelable).show();
    }


    private void AlertMessage(String msg) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("提示消息");
        dialog.setMessage(msg);
        // The single button only cancels the dialog.
        dialog.setButton("好", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public String getTitleText() {
        // Looks up the view by the "title" tag that setTitle(CharSequence) assigns. Returns null
        // until that method has run, and views added by setTitle(View) are not found unless they
        // carry the same tag.
        TextView titleTextView = (TextView) titleBar.findViewWithTag("title");
        if (titleTextView != null) {
            return titleTextView.getText().toString();
        }
        return null;
    }

    @Override
    public void setTitle(int resID) {
        // getText keeps any styling from the string resource.
        setTitle(getText(resID));
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void setTitle(CharSequence title) {
        // The title TextView is created once. Later calls find it by tag and change only its text.
        TextView titleTextView = (TextView) titleBar.findViewWithTag("title");
        if (titleTextView == null) {
            titleTextView = new TextView(getApplicationContext());
            titleTextView.setTag("title");
            titleTextView.setTextSize(17.0f);
            titleTextView.setTextColor(getResources().getColor(android.R.color.black));
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setSingleLine();
            LayoutParams titleTextViewParams = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // Layout margins are in raw pixels: 120 on the left and 180 on the right keep the
            // title clear of the side buttons, and longer text is ellipsized in the middle.
            titleTextViewParams.setMargins(120, 0, 180, 0);
            titleTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            titleBar.addView(titleTextView, titleTextViewParams);
        }
        titleTextView.setText(title);
    }


    public void setTitle(View titleTextView) {
        LayoutParams titleTextViewParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Centers the custom view between btnLeft and btnRight2. Any existing title view stays, so
        // both can show if this is mixed with setTitle(CharSequence).
        titleTextViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.btnLeft);
        titleTextViewParams.addRule(RelativeLayout.LEFT_OF, R.id.btnRight2);
        titleBar.addView(titleTextView, titleTextViewParams);
    }

    public void setTitle(View view, LayoutParams params) {
        titleBar.addView(view, params);
    }

    /**
     * Only reports whether AppContext.currentUser is set. checkIsLogIn below also logs out and
     * opens the login screen when no user is set.
     */
    public boolean checkIsLogin() {
        if (AppContext.currentUser == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean checkIsLogIn() {
        if (AppContext.currentUser == null) {
            exit();
        }
        // After exit() has cleared currentUser, this returns false.
        return AppContext.currentUser == null ? false : true;
    }

    public TextView btnLeft = null;
    public TextView btnRight1 = null;
    public TextView btnRight2 = null;
    public Button backButton = null;
    /**
     * backButton and btnLeft both go to btnLeftClick, which by default finishes the activity.
     */
    public View.OnClickListener titleBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnLeft:
                    btnLeftClick();
                    break;
                case R.id.btnRight1:
                    btnright1Click();
                    break;
                case R.id.btnRight2:
                    btnright2Click();
                    break;
                case R.id.backButton:
                    btnLeftClick();
                    break;
                default:
                    break;
            }
        }
    };

    public void btnLeftClick() {
        finish();
    }

    /**
     * Empty hooks for subclasses that use the right title-bar buttons.
     */
    public void btnright1Click() {

    }

    public void btnright2Click() {

    }

    public boolean check_system_env() {
        return true;
    }


    public boolean bleEnabledStatus = false;

    /**
     * Only stores the callback and, on retry, clears this instance's flag and the two static flags
     * shared by all instances.
     */
    public void getBleEnabledStatus(ICheckBleStatus onCheckBleStatus,boolean isRetry) {
        this.onCheckBleStatus = onCheckBleStatus;
        if (isRetry) {
            bleEnabledStatus = false;
            BaseActivity.isCheckBleStatused = false;
            BaseActivity.isCheckBleStatusMsgShowed = false;
        }
    }

    /**
     * Clears the in-memory user, removes the stored user keys, notifies logout listeners and then
     * opens LoginAct. This activity is not finished.
     */
    public void exit() {
        //退出操作，清除用户软件持久数据，及跳转至登录界面
        AppContext.currentUser = null;
        SharedPreferences settings = this.getApplicationContext().getSharedPreferences("userdata", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("user_id");
        editor.remove("start_date");
        editor.remove("expiry_date");
        editor.remove("device_addr");
        editor.remove("portrait");
        editor.remove("real_name");
        editor.remove("genter");
        editor.remove("sso_token");
        editor.remove("mobile");
        editor.remove("type");
        editor.remove("customer_type");
        editor.remove("station_name");
        editor.remove("station_address");
        editor.remove("station_tel");
        editor.remove("station_lat");
        editor.remove("station_lng");
        editor.remove("status");
        editor.remove("approved");
        // commit writes synchronously, so the keys are gone before the logout notification below
        // runs.
        editor.commit();
        LoginStateNotifier.getInstance().notifyLogout();
        Intent intent = new Intent(getApplicationContext(), LoginAct.class);
        startActivity(intent);
    }


    /**
     * Removes the same keys as exit() but opens no screen, so the two key lists must be kept in
     * step.
     */
    public void exitNotLogon() {
        //退出操作，清除用户软件持久数据
        AppContext.currentUser = null;
        SharedPreferences settings = this.getApplicationContext().getSharedPreferences("userdata", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("user_id");
        editor.remove("start_date");
        editor.remove("expiry_date");
        editor.remove("device_addr");
        editor.remove("portrait");
        editor.remove("real_name");
        editor.remove("genter");
        editor.remove("sso_token");
        editor.remove("mobile");
        editor.remove("type");
        editor.remove("customer_type");
        editor.remove("station_name");
        editor.remove("station_address");
        editor.remove("station_tel");
        editor.remove("station_lat");
        editor.remove("station_lng");
        editor.remove("status");
        editor.remove("approved");
        editor.commit();
        LoginStateNotifier.getInstance().notifyLogout();
    }

    /**
     * Hook called from the network-error panel's retry button with the tab passed to
     * showNetworkError.
     */
    public void retry(String tab) {

    }

    public void callStorePhone(final String phone, String storeName) {
        final FreeDialog dialog = new FreeDialog(BaseActivity.this);
        dialog.setTitle(storeName);
        dialog.setMessage("呼叫电话:" + phone);
        dialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

            @Override
            public void onCallBack() {
                // Dialing happens only when the dialog's confirm action is chosen.
                ImageUtils.dial(BaseActivity.this, phone);
            }
        });
        dialog.show();

    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void hideSoftkeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 hides the keyboard unconditionally.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
    }

    /**
     * Shows only a left icon and clears the text. setButtonText does the reverse, and both ignore
     * a null view.
     */
    public void setButtonIcon(TextView view, int resid) {
        if (view == null)
            return;
        view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resid), null, null, null);
        view.setText(null);
    }

    public void setButtonText(TextView view, String text) {
        if (view == null)
            return;
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        view.setText(text);
    }

    public Message m = null;

    public void showTroubleTip() {
        showTroubleTip("故障","检测到新的故障");
    }

    /**
     * Guards showTroubleTip against stacking dialogs, and is cleared only by that dialog's confirm
     * and cancel callbacks.
     */
    public boolean isTroubleTipOpened = false;


    public void showNetworkError(final String tab) {
        // At most one panel at a time: later calls return early until retry removes it and clears
        // the field.
        if (netWorkErrlayout != null)
            return;

        netWorkErrlayout = (LinearLayout) View.inflate(
                getApplicationContext(), R.layout.network_err, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(netWorkErrlayout, lp);
        Button btnRetry = (Button) netWorkErrlayout
                .findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retry runs before the panel is detached and the field is cleared.
                retry(tab);
                rootLayout.removeView(netWorkErrlayout);
                netWorkErrlayout = null;
            }
        });

    }

    public void showTroubleTip(String title,String msg) {
        if (isTroubleTipOpened) return;
        final FreeDialog dialog = new FreeDialog(this);
        dialog.setTitle(title);

        dialog.setMessage(msg);
        dialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
            @Override
            public void onCallBack() {
                isTroubleTipOpened = false;
                TroubleTipTimer tipTimer = TroubleTipTimer.instance;
                // Stops the alert stream in TroubleTipTimer's shared sound pool and zeroes its id.
                // The cancel callback below does the same.
                tipTimer.soundPool.stop(tipTimer.streamId);
                tipTimer.streamId = 0;
            }
        });
        dialog.setCancelCallBack(new FreeDialog.CancelCallBack() {
            @Override
            public void onCancelBack() {
                isTroubleTipOpened = false;
                TroubleTipTimer tipTimer = TroubleTipTimer.instance;
                tipTimer.soundPool.stop(tipTimer.streamId);
                tipTimer.streamId = 0;
            }
        });
        // Touching outside does not close the dialog, so isTroubleTipOpened is cleared only
        // through the two callbacks.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        isTroubleTipOpened = true;
    }

    public void onLocationOpen() {
    }

    /**
     * 显示文本消息
     */
    public void showTextMessage(String title, String msg) {
        showTextMessage(title, msg, true);
    }

    /**
     * cancelbtn only controls whether touching outside closes the dialog. The confirm callback
     * adds no action of its own.
     */
    public void showTextMessage(String title, String msg, boolean cancelbtn) {

        final FreeDialog dialog = new FreeDialog(BaseActivity.this);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(cancelbtn);
        dialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

            @Override
            public void onCallBack() {

            }
        });
        dialog.show();
    }

    /**
     * 提醒打开GPS开关
     */
    public void showLocationDialog() {
        final FreeDialog dialog = new FreeDialog(BaseActivity.this);
        dialog.setTitle("提高“我的位置”精确度");
        String info = "如需获取更精确的位置服务，请您在室外时执行以下操作：";
        dialog.setMessage(info + "在位置设置中打开GPS");
        dialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

            @Override
            public void onCallBack() {

                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 101 matches the case in onActivityResult, which ignores the result.
                startActivityForResult(intent, 101);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                break;

            default:
                // Every other request code is passed to the platform handler.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent instead of the one that started the
        // activity.
        setIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registration in onResume and removal here mean ActivityTracker holds this activity only
        // while it is in the foreground.
        ActivityTracker.instance.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.register(this);
    }


}
