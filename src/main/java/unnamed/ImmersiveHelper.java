/*
 * A view asks by URL, and the singleton keeps one ImageLoader and a URL-per-view table. show
 * answers at once for an empty URL or a memory-cache hit. Otherwise it records the URL as the
 * view's pending request and queues the decode. Back on the main looper, a result is applied only
 * while the view still waits for that exact URL. The loader comes from the application context,
 * made by init or by the first request, whichever runs first.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.minotra.sharedme.AppContext;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image-loading singleton of the screens. A view first shows the loading drawable; the picture is
 * then read on a small thread pool from a local path, or from a URL through the project's
 * ImageLoader (disk cache under the app's cache folder), and set on the view on the main thread.
 * Each options class names the drawables for loading, an empty URL and a failure.
 */
public class ImmersiveHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static ImmersiveHelper instance;

    public ImageLoader loader;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three pictures decode at once; further requests wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    // The URL each view waits for, so a late answer for an earlier URL does not overwrite a newer one
    public final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public static synchronized ImmersiveHelper getInstance() {
        // getInstance is synchronized, so threads that race on first use still share one helper.
        if (instance == null) {
            instance = new ImmersiveHelper();
        }
        return instance;
    }

    /** Creates the loader over the application's cache folder, before the first picture is asked for. */
    public static void init() {
        ImmersiveHelper helper = getInstance();
        // Without AppContext.instance, the loader is made later on the first show, from the view's
        // context.
        if (AppContext.instance != null) {
            helper.loaderFor(AppContext.instance);
        }
    }

    public synchronized ImageLoader loaderFor(Context context) {
        if (loader == null) {
            // The application context keeps the loader from holding an Activity after that
            // Activity is destroyed.
            loader = new ImageLoader(context.getApplicationContext());
        }
        return loader;
    }

    public void loadInto(String url, ImageView imageView) {
        // Caches in memory and on disk with no placeholder drawables, because a resource id of 0
        // leaves the view untouched.
        show(url, imageView, true, true, 0, 0, 0);
    }

    public void displayImage(String url, ImageView imageView, ImageOptions options) {
        show(url, imageView, options.cacheInMemory, options.cacheOnDisk, options.loadingImageRes, options.emptyImageRes,
                options.failImageRes);
    }

    public void show(final String url, final ImageView imageView, final boolean cacheInMemory, final boolean cacheOnDisk,
                     int loadingRes, int emptyRes, final int failRes) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing the pending URL makes any load still running for this view drop its result,
            // so that load cannot overwrite the empty state.
            pending.remove(imageView);
            if (emptyRes != 0) {
                imageView.setImageResource(emptyRes);
            }
            return;
        }
        final ImageLoader imageLoader = loaderFor(imageView.getContext());
        // A memory hit is applied right away and also cancels any older pending load for the view.
        Bitmap cached = cacheInMemory ? imageLoader.memoryCache.get(url) : null;
        if (cached != null) {
            pending.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingRes != 0) {
            imageView.setImageResource(loadingRes);
        }
        // Replaces any earlier pending URL, so when a recycled grid cell moves from URL A to URL
        // B, only B's result is applied and the cell never ends up showing A.
        pending.put(imageView, url);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so the file or network work never touches the view here.
                final Bitmap bitmap = load(imageLoader, url, cacheOnDisk);
                if (bitmap != null && cacheInMemory) {
                    imageLoader.memoryCache.put(url, bitmap);
                }
                // ImageView may only be changed on the main thread, so the result is posted to the
                // main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Returns when a newer request or an empty URL has replaced this one for
                        // the view; the dropped bitmap may already be in the memory cache.
                        if (!url.equals(pending.get(imageView))) {
                            return;
                        }
                        pending.remove(imageView);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (failRes != 0) {
                            imageView.setImageResource(failRes);
                        }
                    }
                });
            }
        });
    }

    public static Bitmap load(ImageLoader imageLoader, String url, boolean cacheOnDisk) {
        String path = url.startsWith("file://") ? url.substring(7) : url;
        File file = new File(path);
        if (file.isFile()) {
            return imageLoader.decodeSampled(file);
        }
        // Anything else, including a path that is not an existing file, goes to the loader as a
        // URL.
        Bitmap bitmap = imageLoader.loadBitmap(url);
        if (!cacheOnDisk) {
            // When disk caching is off, the cache file the loader may have written for this URL is
            // deleted after decoding.
            imageLoader.diskCache.getFile(url).delete();
        }
        return bitmap;
    }
}
