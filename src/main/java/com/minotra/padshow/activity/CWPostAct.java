/*
 * Shows a form for writing a new post, fills its hints from the launching intent, and submits it
 * through a hidden WebView. onCreate loads the article page into that WebView and registers
 * JsBridge as jsObject. postToServer builds a URL-encoded body from the title, source, content,
 * six option flags and the photo paths in AppContext.serialValues. It posts that body through the
 * WebView, and JsBridge waits for the page to answer "ok" before going back. The photo button
 * opens CWUploadAct, whose selections come back through AppContext.serialValues. onResume shows
 * their count. onActivityResult can fetch an existing record by cunid and article id, and fillForm
 * copies its title and source into the form.
 */
package com.minotra.padshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jstar.plus.R;
import com.minotra.sharedme.AppContext;
import com.minotra.sharedme.bean.GoveData;
import com.minotra.sharedme.http.HttpClent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppConfig;
import unnamed.ClipboardLongClickListener;
import unnamed.GoveDataCallback;
import unnamed.ImageOptions;
import unnamed.ImmersiveHelper;
import unnamed.InjectView;
import unnamed.PostWebChromeClient;
import unnamed.PostWebViewClient;

public class CWPostAct extends com.minotra.sharedme.impl.BaseActivity {

    @InjectView
    public WebView webView;
    
    @InjectView(onClicK = "postToServer")
    public Button postButton;
    @InjectView
    public EditText titleEdit;
    @InjectView
    public EditText sourceEdit;
    @InjectView
    public EditText contentEdit;
    /**
     * Six flags, all unchecked in onCreate and posted by postToServer as option1 to option6, each
     * with the value 1 or 0, in this order.
     */
    @InjectView
    public CheckBox optionBox1;
    @InjectView
    public CheckBox optionBox2;
    @InjectView
    public CheckBox optionBox3;
    @InjectView
    public CheckBox optionBox4;
    @InjectView
    public CheckBox optionBox5;
    @InjectView
    public CheckBox optionBox6;

    @InjectView
    public TextView statusText;

    public String title;
    public GoveData govData = null;
    /**
     * cunId and articleId stay null until onActivityResult sets them. Only then does postToServer
     * add cunid and article_id to the form.
     */
    public String cunId = null;
    public String articleId = null;
    public String uploadUrl;
    
    public String subjectHint;
    public String contentHint;
    public String postLabel;
    
    @Override
    public void btnright2Click() {
        // upload file
        Intent intent = new Intent(CWPostAct.this, CWUploadAct.class);
        // CWUploadAct reads this same key. Photos picked there reach this screen through
        // AppContext.serialValues, not through an activity result.
        intent.putExtra("K_UPLOAD_URL", uploadUrl);
        startActivity(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled. A null result intent ends the handler before any
        // request is built.
        if (requestCode == 26624) {
            if (data == null) {
                return;
            }
            cunId = data.getStringExtra("K_CUNID");
            articleId = data.getStringExtra("K_ACTICLE_ID");

            HttpClent<GoveData> client = new HttpClent<GoveData>(getApplicationContext());
            client.setHttpCallBack(new GoveDataCallback(this));

            // Asks the xzt/getgove service for the record with onlycontent set to 1. The reply's
            // data node is parsed into GoveData and handed to GoveDataCallback.
            String url = "xzt/getgove";
            client.setUrlPath(url);

            // web services.
            client.addParam("cunid", cunId);
            client.addParam("article_id", articleId);
            client.addParam("onlycontent", "1");

            client.addNode("data", GoveData.class);
            client.setLogTag("leju");
            client.sendPostRequest();

        }
    }

    /**
     * Static, so the paste hint is shown once per process, on the first form opened, and never
     * again.
     */
    public static boolean hintShown = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_cw_postart);
        
        ImmersiveHelper.init();

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.cacheInMemory = true;
        builder.emptyImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.failImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.loadingImageRes = R.drawable.yr_mine_photo_bg_default;
        builder.build();

        // get param
        this.title = getIntent().getStringExtra("K_TITLE_HIT");
        this.subjectHint = getIntent().getStringExtra("K_SUBJECT_HIT");
        this.contentHint = getIntent().getStringExtra("K_SAYSOMETHING_HIT");
        this.postLabel = getIntent().getStringExtra("K_POST_HIT");
        this.uploadUrl = getIntent().getStringExtra("TAG_UPDLOAD_URL");
        
        // Each value falls back to a fixed default when the caller did not send it. For example,
        // CWHuodongDataListAct sends null when its own intent lacked the extra.
        if(this.title == null){
            title = "活动";
        }
        if(this.subjectHint == null){
            this.subjectHint = "活动标题";
        }
        if(this.contentHint == null){
            this.contentHint = "活动事项内容说明";
        }
        if(this.postLabel == null){
            this.postLabel = "创建";
        }
        
        // The source field starts with a fixed default that the user may edit. fillForm replaces
        // it when a record is loaded.
        this.sourceEdit.setText("原创");

        // init layout
        setTitle(title);
        postButton.setText(postLabel);
        this.btnRight2.setVisibility(View.VISIBLE);
        this.setButtonText(btnRight2, "拍照");
        this.titleEdit.setHint(subjectHint);
        this.contentEdit.setHint(contentHint);
        
        // set long click behavior
        titleEdit.setOnLongClickListener(new ClipboardLongClickListener(this));

        if(!CWPostAct.hintShown){
            showTextMessage("提示", "长按输入框，可粘贴复制内容");
        }
        CWPostAct.hintShown = true;

        this.optionBox1.setChecked(false);
        this.optionBox2.setChecked(false);
        this.optionBox3.setChecked(false);
        this.optionBox4.setChecked(false);
        this.optionBox5.setChecked(false);
        this.optionBox6.setChecked(false);

        // inital page
        final WebView mWebView = webView;
        mWebView.setInitialScale(100);
        mWebView.setBackgroundColor(0);

        WebSettings webSettings = mWebView.getSettings();
        // Enable Javascript
        webSettings.setAllowFileAccess(true);
        // The page reports its result by calling jsObject.getMessage, which needs JavaScript
        // turned on.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        // The name jsObject is the one the page script must use to reach getMessage.
        webView.addJavascriptInterface(new JsBridge(), "jsObject");

        mWebView.setWebViewClient(new PostWebViewClient(this));

        mWebView.setWebChromeClient(new PostWebChromeClient(this));

        // The page stays hidden. postToServer later posts the form through this same WebView to
        // the same address.
        this.webView.setVisibility(View.GONE);
        this.webView.getSettings().setUserAgentString("AppleWebKit/537.36 (KHTML, like Gecko)");
        webView.loadUrl("http://user." + AppConfig.domain + "/main?a=article_new");
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, including back from CWUploadAct, so the status line
        // shows how many photos are currently marked there.
        super.onResume();
        
        if(AppContext.exitRequested){
            finish();
            return;
        }

        // refresh upload file number
        statusText.setText("已选择图片：" + AppContext.serialValues.size() + " 张");
    }

    // -----------------------------------------------------------------------------------------------
    // private implementation
    // -----------------------------------------------------------------------------------------------

    /**
     * Submits the form through the WebView to the article page, with the chosen photos; the
     * page's answer "ok" reaches JsBridge, which ends the wait and goes back.
     */
    public void postToServer() {
        // Both fields are trimmed first, so a title or content made only of spaces counts as empty
        // and blocks the submit.
        String subject = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (subject.length() == 0 || content.length() == 0) {
            showToast("编辑项不能为空");
            return;
        }
        // Paths are joined in key order with commas. For example, keys {0: a.jpg, 2: c.jpg} give
        // "a.jpg,c.jpg", and no marked photos give an empty pics value.
        StringBuilder pics = new StringBuilder();
        for (int i = 0; i < AppContext.serialValues.size(); i++) {
            pics.append(i == 0 ? "" : ",").append(AppContext.serialValues.valueAt(i));
        }
        CheckBox[] boxes = { optionBox1, optionBox2, optionBox3, optionBox4, optionBox5, optionBox6 };
        try {
            StringBuilder form = new StringBuilder();
            field(form, "title", subject);
            field(form, "from", sourceEdit.getText().toString().trim());
            field(form, "content", content);
            for (int i = 0; i < boxes.length; i++) {
                field(form, "option" + (i + 1), boxes[i].isChecked() ? "1" : "0");
            }
            field(form, "pics", pics.toString());
            // A record loaded through onActivityResult is tied to the post by these two fields. A
            // fresh post leaves both out.
            if (cunId != null) {
                field(form, "cunid", cunId);
                field(form, "article_id", articleId);
            }
            // JsBridge closes this dialog when the page answers ok. Any other answer leaves it
            // open.
            showWaitingDialog("正在提交，请稍候！");
            // The body is sent as UTF-8 bytes to the same article page that onCreate loaded.
            webView.postUrl("http://user." + AppConfig.domain + "/main?a=article_new", form.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Adds one key=value pair, with an ampersand before every pair except the first, and turns a
     * null value into an empty one. For example, title "a b" then from "x" gives
     * "title=a+b&from=x".
     */
    private static void field(StringBuilder form, String key, String value) throws UnsupportedEncodingException {
        form.append(form.length() == 0 ? "" : "&").append(key).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    /**
     * Static entry that forwards to fillForm, for code that holds only the activity reference.
     */
    public static void applyGove(CWPostAct act, GoveData d) {
        act.fillForm(d);
    }

    public static void goBack(CWPostAct act) {
        act.btnLeftClick();
    }

    /**
     * A null record is ignored. Otherwise the record is kept in govData, and its title and cleaned
     * source fill the form.
     */
    public final void fillForm(GoveData d) {
        if (d == null) {
            return;
        }
        this.govData = d;

        // correct newline character
        this.govData.content = d.content.replaceAll("\\n", "<br />");

        titleEdit.setText(govData.title);
        
        // Newlines and tabs are removed and then the ends are trimmed. For example, "\tNews\n "
        // becomes "News". A missing source clears the field.
        if(d.from != null){
            String from = d.from.replace("\n", "");
            from = from.replace("\t", "");
            from = from.trim();
            sourceEdit.setText(from);
        }else{
            sourceEdit.setText("");
        }
    }

    /**
     * An instance is registered as jsObject in onCreate. getMessage is the only method the page
     * can call.
     */
    public class JsBridge {

        @JavascriptInterface
        public void getMessage(String tip) {
            // The match ignores case, so "OK" also ends the wait. Any other text is ignored.
            if (tip.equalsIgnoreCase("ok")) {
                closeWaitingDialog();
                goBack(CWPostAct.this);
                // Set after the back action has been started. It is not read anywhere in this
                // document.
                AppContext.pendingFlag = true;
            }
        }
    }

    public String tag = "cwpost";
}
