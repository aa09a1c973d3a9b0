/*
 * Stores bitmaps in an access-ordered LinkedHashMap, whose iteration starts at the least recently
 * used entry. put keeps a running byte total and trims from that end. Compound updates of size
 * lock the synchronized map itself, the same lock its own methods use.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** 图片内存缓存: bitmaps by URL, least recently used dropped first once the byte limit is passed. */
public class MemoryCache {
    public final Map<String, Bitmap> cache =
            Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true));
    public long size = 0;
    /**
     * One eighth of the heap the VM may use, e.g. 512 MB max memory allows 64 MB of bitmaps.
     */
    public long limit = Runtime.getRuntime().maxMemory() / 8;

    public Bitmap get(String url) {
        if (url == null) {
            return null;
        }
        return cache.get(url);
    }

    /** A null bitmap is stored too, marking a failed load. */
    public void put(String url, Bitmap bitmap) {
        if (url == null) {
            return;
        }
        synchronized (cache) {
            Bitmap old = cache.put(url, bitmap);
            // Subtracting the replaced bitmap keeps the total right when the same URL is put
            // again.
            size -= sizeOf(old);
            size += sizeOf(bitmap);
            Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
            // The new entry is last, so it is removed only when it alone exceeds limit.
            while (size > limit && it.hasNext()) {
                size -= sizeOf(it.next().getValue());
                it.remove();
            }
        }
    }

    public void clear() {
        synchronized (cache) {
            cache.clear();
            size = 0;
        }
    }

    public static long sizeOf(Bitmap bitmap) {
        // The long cast avoids int overflow, e.g. 4000 row bytes × 3000 rows = 12,000,000 bytes.
        return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
    }
}
