// Stand-in for the cache settings of the CacheWebView library (ren.yale.android.cachewebviewlib),
// which no reachable registry serves: where and how much a CacheWebView may cache. CacheWebView
// applies them to its WebSettings.
package unnamed;

import android.content.Context;

import java.io.File;

public class WebCacheConfig {
    public String cachePath;
    public long diskCacheSize;
    public long memoryCacheSize;
    public boolean debug;

    /** Folder for cached pages (created here) with its disk and memory budgets in bytes. */
    public void init(Context context, String cachePath, long diskCacheSize, long memoryCacheSize) {
        this.cachePath = cachePath;
        this.diskCacheSize = diskCacheSize;
        this.memoryCacheSize = memoryCacheSize;
        File dir = new File(cachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
