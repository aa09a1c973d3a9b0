/*
 * Hosts a caching web view that renders a small inline HTML fragment. onCreate enables JavaScript,
 * DOM storage and file access, turns off zoom and picks a cache mode from network availability. It
 * then prepares a database directory under the app cache and loads the fragment against a base
 * URL.
 */
package com.minotra.padshow.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.jstar.plus.R;

import java.io.File;

import ren.yale.android.cachewebviewlib.CacheWebView;

import unnamed.ImageUtils;

public class MainCacheWebActivity extends Activity {
    public CacheWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cacheweb);
        webView = findViewById(R.id.webview);
        webView.setEnableCache(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The file-URL access setters exist from API 16, hence the check for versions above 15.
        if (Build.VERSION.SDK_INT > 15) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        // When online, every load goes to the network. When offline, cached copies are used when
        // present and the network only as a fallback.
        if (ImageUtils.isNetworkAvailable(webView.getContext())) {
            //有网，则不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            //没网，则从本地获取，即离线加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // The directory is created if missing, and the same path serves as the web database
        // location.
        String cacheDirPath = (new File(webView.getContext().getCacheDir(), "appcache_name1")).getAbsolutePath();
        File fp = new File(cacheDirPath);
        if (!fp.exists()) {
            fp.mkdirs();
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(cacheDirPath);
        String htmldata = "<html><div class=\"line\">" + "<img src=\"/image/catalog/9dvr2.png\" width=\"auto\" alt=\"afdsafds dfsafd\">" + "</div></html>";
        // The image src starts with a slash, so it resolves against the base URL passed here.
        webView.loadDataWithBaseURL("http://www.shop.example", htmldata, "text/html", "utf-8", "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
