/*
 * Builds a WebView in code, enables JavaScript and wide-viewport overview mode, then reads the
 * intent extras to set the title, the share button and the first page. In-page navigation stays
 * inside the same view. The left title button walks back through the view's history before closing
 * the screen. onDestroy releases the WebView before the base class tears down.
 */
package com.minotra.sharedme.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of extra "url" under the title of extra "title"; pages open in the same view.
 * With extra "share_url", the right title button shares that address.
 */
public class WebViewActivity extends BaseActivity {
    public WebView webView;
    public String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        addView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps links from being handed to
                // an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        shareUrl = intent.getStringExtra("share_url");
        // The button label is set only for a non-empty share_url; btnright2Click checks the same
        // condition, so a tap without one does nothing.
        if (!TextUtils.isEmpty(shareUrl)) {
            setButtonText(btnRight2, "分享");
        }
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void btnLeftClick() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void btnright2Click() {
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareUrl);
        startActivity(Intent.createChooser(send, "分享"));
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
