/*
 * The profile tab: shows the current user's name, mobile and avatar, a user page in a WebView, an
 * ad-click figure and the app run count, and handles logout. Login events drive the loading:
 * onLogin calls loadWebSite, whose HTTP result goes through onSuccess to onSiteLoaded.
 * onSiteLoaded caches the WebSite, refreshes the header and page, and fetches the ad-click data.
 * siteLoaded and webSite act as a cache, so later loads skip the request until onLogout clears
 * siteLoaded. exit() wipes the stored user, announces the logout and opens LoginAct.
 */
package com.minotra.sharedme.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.Main2Activity;
import com.minotra.sharedme.bean.User;
import com.minotra.sharedme.bean.WebSite;
import com.minotra.sharedme.http.HttpCallBack;
import com.minotra.sharedme.http.HttpClent;
import com.minotra.sharedme.impl.BaseActivity;
import com.minotra.sharedme.impl.WebViewActivity;
import com.minotra.sharedme.view.FreeDialog;

import unnamed.DisplayOptions;
import unnamed.ImageUtils;
import unnamed.ImmersiveHelper;
import unnamed.InjectView;
import unnamed.LoginStateNotifier;
import unnamed.ProfileChromeClient;
import unnamed.ProfileWebViewClient;
import unnamed.UserPreferences;

/**
 * 我的
 */
public class MineAct extends BaseActivity implements HttpCallBack,
        LoginStateNotifier.LoginListener, View.OnClickListener
{

    @InjectView
    public ImageView avatarView;

    @InjectView
    public TextView nameView, mobileView;

    @InjectView(onClicK = "btnexit")
    public Button exitButton;

    @InjectView(onClicK = "changeHeadPhoto")
    public Button changePhotoButton;

    @InjectView
    public Button changePwdButton, upgradeButton, upgradeButton2;

    @InjectView
    public TextView callTelView, adClickView, countView;

    /**
     * The shared image loader is fetched in onCreate. displayOptions, also built there, shows
     * mine_photo while loading, for an empty URI and on failure.
     */
    public ImmersiveHelper imageLoader;
    public DisplayOptions displayOptions;

    @InjectView(id = R.id.webView)
    public WebView webView;
    /**
     * Null until the first site response arrives. Both call dialogs do nothing while it is null.
     */
    public WebSite webSite;

    /**
     * Set to true after a site response and back to false on logout. Together with webSite, it
     * decides whether loadWebSite sends a request.
     */
    public boolean siteLoaded = false;

    public String logTag = "MineAct";

    public void showCallDialog()
    {
        // Without loaded site data there is no service number, so no dialog is shown.
        if (webSite == null)
        {
            return;
        }
        FreeDialog freeDialog = new FreeDialog(this);
        freeDialog.setTitle("拨打客服电话");
        freeDialog.setMessage("呼叫电话:" + webSite.service_phone);
        freeDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack()
        {
            @Override
            public void onCallBack()
            {
                ImageUtils.dial(MineAct.this, webSite.service_phone);
            }
        });
        freeDialog.show();
    }

    public void onPhotoClick()
    {
        if (!checkIsLogIn())
        {
            return;
        }
        startActivity(new Intent(getApplicationContext(), UserInfoAct.class));
    }

    @Override
    public void btnLeftClick()
    {
        onBackPressed();
    }

    @Override
    public void btnright2Click()
    {
        // The right button reloads the site data, or only refreshes the page when the data is
        // already cached.
        loadWebSite();
    }

    public void loadCarInfo()
    {
        if (!checkIsLogin())
        {
            return;
        }
        // The "data" node is read as a String and shown in adClickView. Failures and completion
        // are ignored.
        HttpClent<String> httpClent = new HttpClent<String>(getApplicationContext());
        httpClent.setLogTag("yr");
        httpClent.setUrlPath("home/adclick_info");
        httpClent.addParam("cunid", AppContext.getCurrentUserId());
        User u = AppContext.currentUser;
        // Without a current user, cid is sent as "0"; otherwise it is the mobile number. cunid
        // carries the current user id.
        httpClent.addParam("cid", u == null ? "0" : u.mobile);
        httpClent.addNode("data", String.class);
        httpClent.setHttpCallBack(new HttpCallBack<String>()
        {
            @Override
            public void onFailure(Throwable e, String s)
            {
            }

            @Override
            public void onFinish()
            {
            }

            @Override
            public void onSuccess(Object result, Object... obj)
            {
                adClickView.setText((String) result);
            }
        });
        httpClent.sendPostRequest();
        // The run count is shown immediately, without waiting for the ad-click response.
        int count = AppContext.instance.getRunCount();
        countView.setText(String.valueOf(count));
    }

    public void loadWebSite()
    {
        if (!checkIsLogin())
        {
            return;
        }
        // Cached path: when both the flag and the site are present, only the page and header are
        // refreshed and no request is made.
        if (siteLoaded && webSite != null)
        {
            refreshUserPage();
        } else
        {
            HttpClent<WebSite> httpClent =
                    new HttpClent<WebSite>(getApplicationContext());
            httpClent.setLogTag("yr");
            // The cid is appended to the path itself rather than added as a param. Reading
            // AppContext.currentUser.user_id requires a current user at this point.
            httpClent.setUrlPath("users/website&cid=" + AppContext.currentUser.user_id);
            httpClent.addNode("data", WebSite.class);
            // Results come back to this activity's onSuccess, onFailure and onFinish.
            httpClent.setHttpCallBack(this);
            httpClent.sendPostRequest();
        }
    }

    public final void refreshUserPage()
    {
        // Reloads the user page on every call, including from onResume, whether or not the site
        // data has loaded.
        webView.loadUrl("http://user.village-net.example/main?a=userinfo");
        setButtonIcon(btnRight2, R.drawable.btn_edit);
        btnRight2.setVisibility(View.GONE);
        btnLeft.setVisibility(View.GONE);
        // With no current user, the header texts and avatar keep whatever they showed before.
        if (AppContext.currentUser == null)
        {
            return;
        }
        nameView.setText(AppContext.currentUser.real_name);
        mobileView.setText(AppContext.currentUser.mobile);
        if (webSite != null)
        {
            // The site's portrait replaces the one on the in-memory user. An empty value is still
            // passed to the loader as an empty URI, so the options built in onCreate decide which
            // image is shown.
            AppContext.currentUser.portrait = webSite.portrait;
            if (!TextUtils.isEmpty(AppContext.currentUser.portrait))
            {
                imageLoader.displayImage(AppContext.currentUser.portrait, avatarView,
                        displayOptions);
            } else
            {
                imageLoader.displayImage("", avatarView,
                        displayOptions);
            }
        }
    }

    @Override
    public void exit()
    {
        // 清空缓存的用户数据
        AppContext.currentUser = null;
        // Removes each stored user field from the "userdata" file key by key. commit() writes the
        // removals synchronously, before the logout is announced.
        SharedPreferences sp =
                getApplicationContext().getSharedPreferences("userdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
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
        // Listeners are notified only after the stored data is cleared; the login screen opens
        // after that.
        LoginStateNotifier.getInstance()
                .notifyLogout();
        startActivity(new Intent(getApplicationContext(), LoginAct.class));
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onClick(View v)
    {
        // The service-call button returns early because it opens a dialog, not a web page.
        if (v.getId() == R.id.call_button)
        {
            showCallDialog();
            return;
        }
        String url = "";
        String shareUrl = "";
        if (v.getId() == R.id.callTelView)
        {
            // The number is fixed, but the site must still be loaded, because
            // showCallDialog(String) also returns while webSite is null.
            showCallDialog("076900000000");
            return;
        }
        if (v.getId() == R.id.changePwdButton)
        {
            url = "http://www.village-net.example/login";
        } else if (v.getId() == R.id.upgradeButton)
        {
            shareUrl = "http://user.village-net.example/main";
            // Opens the post page, while share_url gets the plain main page. AppContext.lastText
            // is set to an image link before the web screen opens.
            url = shareUrl + "?a=post_new";
            AppContext.lastText = "http://img.village-net.example/f/2016/12/31/2471c1ba03de3a4d_340.jpg";
        } else if (v.getId() == R.id.upgradeButton2)
        {
        } else if (v.getId() == R.id.changePhotoButton)
        {
            onPhotoClick();
        } else if (v.getId() == R.id.car_button)
        {
            loadCarInfo();
            return;
        }

        // Both strings keep their initial literal unless a page branch assigned one. So the photo
        // button, upgradeButton2 and unknown ids stop here without opening a web screen.
        if (url == "" && shareUrl == "")
        {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "我的村网");
        intent.putExtra("share_url", shareUrl);
        startActivity(intent);
        overridePendingTransition(R.attr.actionModeCloseButtonStyle, R.attr.actionMenuTextAppearance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_mine);
        setTitle("我的");
        setButtonIcon(btnRight2, R.drawable.btn_edit);
        btnRight2.setVisibility(View.GONE);
        btnLeft.setVisibility(View.GONE);
        // Must be set up before any refresh: refreshUserPage uses imageLoader and displayOptions,
        // and onResume calls it right after onCreate.
        imageLoader = ImmersiveHelper.getInstance();
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.cacheInMemory = true;
        builder.loadingImageRes = R.drawable.mine_photo;
        builder.emptyImageRes = R.drawable.mine_photo;
        builder.failImageRes = R.drawable.mine_photo;
        displayOptions = builder.build();
        avatarView.setImageDrawable(getResources().getDrawable(R.drawable.mine_photo));

        LoginStateNotifier.getInstance().addListener(this);

        avatarView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onPhotoClick();
            }
        });
        changePhotoButton.setOnClickListener(this);
        changePwdButton.setOnClickListener(this);
        upgradeButton2.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        callTelView.setOnClickListener(this);
        webView.setInitialScale(100);
        webView.setBackgroundColor(0);
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        // JavaScript stays enabled so the page can reach UserJsBridge as "jsObject". Zoom is
        // turned off.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(new UserJsBridge(), "jsObject");
        webView.setWebViewClient(new ProfileWebViewClient(this));
        webView.setWebChromeClient(new ProfileChromeClient(this));
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Throwable arg0, String message)
    {
        showToast(message);
    }

    @Override
    public void onLogin(User user)
    {
        // siteLoaded starts false and logout resets it, so a login normally triggers a fresh site
        // request.
        loadWebSite();
        exitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLogout()
    {
        nameView.setText("点击登录");
        mobileView.setText("使用手机号登录");
        avatarView.setImageDrawable(getResources().getDrawable(
                R.drawable.mine_photo));

        exitButton.setVisibility(View.GONE);
        Main2Activity.instance.refreshCustomerType();
        webView.setVisibility(View.GONE);
        // Clearing siteLoaded makes the next loadWebSite request the site again. webSite itself is
        // kept, so the call dialogs still open after logout.
        siteLoaded = false;
        AppContext.refreshFlag = true;
        AppContext.reloadFlag = true;
        avatarView.setImageDrawable(getResources().getDrawable(
                R.drawable.mine_photo));
        // The logout page loads in the hidden WebView after the local state has been reset.
        webView.loadUrl("http://www.village-net.example/logout");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs every time the screen is shown again, so the header reflects changes made to
        // AppContext.currentUser on other screens.
        refreshUserPage();
        int count = AppContext.instance.getRunCount();
        countView.setText(String.valueOf(count));
    }

    @Override
    public void onSuccess(Object site, Object... obj)
    {
        // Expects a WebSite; any other result type throws ClassCastException.
        onSiteLoaded((WebSite) site);
    }

    public void showCallDialog(final String phone)
    {
        if (webSite == null)
        {
            return;
        }
        FreeDialog freeDialog = new FreeDialog(this);
        freeDialog.setTitle("拨打客服电话");
        freeDialog.setMessage("呼叫电话:" + phone);
        freeDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack()
        {
            @Override
            public void onCallBack()
            {
                ImageUtils.dial(MineAct.this, phone);
            }
        });
        freeDialog.show();
    }

    public void onSiteLoaded(WebSite site)
    {
        // The flag and cache are set before refreshUserPage, which reads webSite for the portrait.
        // loadCarInfo then sends its own request.
        siteLoaded = true;
        webSite = site;
        refreshUserPage();
        loadCarInfo();
    }

    @Override
    public void onFinish()
    {

    }

    public void btnexit()
    {
        exit();
    }

    public void changeHeadPhoto()
    {
        onPhotoClick();
    }

    public class UserJsBridge
    {
        @JavascriptInterface
        public void getMessage(String name)
        {
            // The page reports a user id. A case-insensitive match with the current id, for
            // example "abc" against "ABC", changes nothing.
            if (!AppContext.getCurrentUserId().equalsIgnoreCase(name))
            {
                // A different id replaces the one in memory and the stored one.
                // AppContext.currentUser must be non-null here.
                AppContext.currentUser.user_id = name;
                User user = new UserPreferences(getApplicationContext()).loadUser();
                user.user_id = name;
                new UserPreferences(getApplicationContext()).saveUser(user);

                AppContext.reloadFlag = true;
                AppContext.refreshFlag = true;
                if (AppContext.refreshFlag)
                {
                    // getMessage runs off the UI thread, so the reload is posted with
                    // runOnUiThread. If the reloaded page reports the same id, the comparison now
                    // matches and no further reload happens.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            webView.loadUrl("http://user.village-net.example/main?a=userinfo");
                        }
                    });
                }
            }
        }
    }
}
