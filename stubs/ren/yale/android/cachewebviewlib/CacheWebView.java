// Stand-in for ren.yale.android.cachewebviewlib.CacheWebView (a WebView with its own page cache;
// no reachable registry serves it): a WebView whose setEnableCache applies the shared cache
// settings (WebCacheConfig) to its WebSettings, so pages and their files come from the WebView's
// cache when it holds them.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.WebCacheConfig;

public class CacheWebView extends WebView {

    public static final WebCacheConfig cacheConfig = new WebCacheConfig();

    public boolean cacheEnabled = false;

    public CacheWebView(Context context) {
        super(context);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static WebCacheConfig getCacheConfig() {
        return cacheConfig;
    }

    @SuppressWarnings("deprecation")
    public void setEnableCache(boolean enable) {
        cacheEnabled = enable;
        WebSettings settings = getSettings();
        // Only the WebView's own caching is switched on or off here; this class neither intercepts
        // nor stores responses, unlike the library.
        settings.setCacheMode(enable ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(enable);
        settings.setDatabaseEnabled(enable);
        settings.setAppCacheEnabled(enable);
        if (enable && cacheConfig.cachePath != null) {
            settings.setAppCachePath(cacheConfig.cachePath);
            settings.setAppCacheMaxSize(cacheConfig.diskCacheSize);
        }
        WebView.setWebContentsDebuggingEnabled(cacheConfig.debug);
    }
}
