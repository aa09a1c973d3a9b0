/*
 * Signs a user in through a hidden WebView and turns the resulting page into a stored user.
 * login() checks the typed phone number and password and posts them as a form.
 * LoginJsBridge.getMessage, exposed as "jsObject", receives page text; when the text holds the
 * account marker, it builds an SMUser and passes it to onLoginSuccess on the UI thread.
 * onLoginSuccess merges that into the stored User, saves it, sets the AppContext flags, notifies
 * LoginStateNotifier and closes the screen. onSuccess offers the same entry point for an HTTP
 * result.
 */
package com.minotra.sharedme.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.Main2Activity;
import com.minotra.sharedme.bean.SMUser;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.impl.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppConfig;
import unnamed.InjectView;
import unnamed.LoginChromeClient;
import unnamed.LoginStateNotifier;
import unnamed.LoginWebViewClient;
import unnamed.UserPreferences;

/**
 * 登录页面
 */
public class LoginAct extends BaseActivity implements HttpCallBack
{

    @InjectView(id = R.id.editUserName)
    public EditText userNameEdit;

    @InjectView(id = R.id.editPassWord)
    public EditText passwordEdit;

    @InjectView(id = R.id.btnLogin, onClicK = "login")
    public Button loginButton;


    @InjectView(id = R.id.webView)
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_login);
        btnRight2.setText("注册");
        setTitle("登录");
        userNameEdit.setText("13800000000");
        passwordEdit.setText("YOUR_PASSWORD");

        // The WebView stays hidden; it only posts the form and runs page script. JavaScript must
        // be enabled for page script to reach the bridge.
        webView.setVisibility(View.GONE);
        webView.setInitialScale(100);
        webView.setBackgroundColor(0);
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // "jsObject" is the name page script uses to reach LoginJsBridge. Renaming it on only one
        // side cuts off the login result.
        webView.addJavascriptInterface(new LoginJsBridge(), "jsObject");
        webView.setWebViewClient(new LoginWebViewClient(this));
        webView.setWebChromeClient(new LoginChromeClient(this));
    }

    /**
     * Signs in with the typed account: the sign-in page is posted in the hidden WebView, and the
     * jsObject bridge reads the signed-in page.
     */
    public void login()
    {
        String mobile = userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Only the phone number is trimmed, so a password with leading or trailing spaces is sent
        // exactly as typed. If either field is empty, a toast is shown and nothing is sent.
        if (mobile.length() == 0 || password.length() == 0)
        {
            showToast("请输入手机号和密码");
            return;
        }
        try
        {
            // Each value is URL-encoded so that characters such as & or = stay inside their own
            // field. For example, the password a&b is sent as a%26b.
            String form = "mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8");
            // The loading dialog appears only after encoding has succeeded. On the exception path,
            // nothing is posted and no dialog is shown.
            showLoadingDialog("正在登录，请稍候！");
            webView.postUrl(AppConfig.serverUrl + "users/login", form.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            showToast(e.getMessage());
        }
    }

    @Override
    public void btnright2Click()
    {
        Intent intent = new Intent(getApplicationContext(), RegisterAct.class);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void finish()
    {
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        super.finish();
    }

    public String logTag = "LoginAct";

    public void onLoginSuccess(SMUser smUser)
    {
        // Starts from the stored user, so fields that SMUser does not carry keep their saved
        // values. The identity, token and station fields are then overwritten.
        User u = new UserPreferences(getApplicationContext()).loadUser();
        u.user_id = smUser.userid;
        u.sso_token = smUser.token;
        u.portrait = smUser.portrait;
        u.mobile = smUser.mobile;
        u.real_name = smUser.name;
        // A null name falls back to the mobile number: name null with mobile m gives real_name m.
        if (u.real_name == null)
        {
            u.real_name = u.mobile;
        }
        u.customer_type = smUser.customer_type;
        u.station_name = smUser.station_name;
        u.station_address = smUser.station_address;
        u.station_tel = smUser.station_tel;
        u.station_lat = smUser.station_lat;
        u.station_lng = smUser.station_lng;
        u.approved = "1";
        u.status = "1";
        AppContext.loggedOutFlag = false;
        InputMethodManager manager = (InputMethodManager) loginButton.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(loginButton.getWindowToken(), 0);
        UserPreferences prefferences = new UserPreferences(getApplicationContext());
        // The merged user is saved before listeners are notified and before the main screen
        // switches tabs.
        prefferences.saveUser(u);
        showToast("登录成功");
        AppContext.pendingFlag = true;
        AppContext.refreshFlag = true;
        AppContext.reloadFlag = true;
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        // Listeners registered with LoginStateNotifier receive the saved user. This runs after
        // finish(), which only schedules the close, so the code below still executes.
        LoginStateNotifier.getInstance().notifyLogin(u);
        // Relies on Main2Activity.instance being set, and selects tab index 3 on it.
        Main2Activity.instance.selectTab(3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK closes this screen as well, here from the register screen started with
        // request code 0; the request code is not checked.
        if (resultCode == RESULT_OK)
        {
            finish();
        }
    }

    @Override
    public void onFailure(Throwable arg0, String message)
    {
        showToast(message);
    }

    @Override
    public void onFinish()
    {
        closeLoadingDialog();
    }

    @Override
    public void onSuccess(Object user, Object... obj)
    {
        // Expects an SMUser; any other result type throws ClassCastException.
        onLoginSuccess((SMUser) user);
    }

    public class LoginJsBridge
    {
        /**
         * Page script calls this on a WebView thread, not the UI thread, which is why the success
         * path is posted with runOnUiThread.
         */
        @JavascriptInterface
        public void getMessage(String name)
        {
            // Page text that arrives while checkIsLogin() reports true is ignored.
            if (checkIsLogin())
            {
                return;
            }

            // Extracts the display name from the page text: removes newlines, keeps the text
            // before the first |, and strips <strong> tags. For example,
            // "<strong>abc</strong>\n|我的账户" becomes "<strong>abc</strong>|我的账户", then
            // "<strong>abc</strong>", then "abc". The typed phone number is used as both userid
            // and mobile.
            if (name.contains("我的账户"))
            {
                name = name.replaceAll("\\n", "");
                name = name.split("\\|")[0];
                name = name.replaceAll("<strong>", "").replaceAll("</strong>", "").trim();
                SMUser smUser = new SMUser();
                smUser.userid = userNameEdit.getText().toString();
                smUser.mobile = userNameEdit.getText().toString();
                smUser.realName = name;
                smUser.name = name;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLoginSuccess(smUser);
                    }
                });
            }
        }
    }
}
