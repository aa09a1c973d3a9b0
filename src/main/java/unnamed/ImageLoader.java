/*
 * Loads bitmaps from local paths, a disk cache or HTTP, keeps them in a memory cache and hands
 * them to ImageViews. Synchronous lookups check memoryCache, then the file, and misses are queued
 * on a nine-thread executor. loadBitmap is the common core: it decodes a local file (the external
 * storage path itself or the diskCache file for the URL). Only if that fails does it download into
 * diskCache's temp file and rename it over the target. LoadTask and Request store their results in
 * memoryCache, and with() keeps one shared instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 图片加载与缓存 */

public class ImageLoader {
    public MemoryCache memoryCache = new MemoryCache();
    public DiskCache  diskCache ;
    /**
     * Fixed pool of nine threads shared by LoadTask, DownloadTask and Request.into work, so at
     * most nine loads or downloads run at once and the rest wait in its queue.
     */
    public ExecutorService executor;

    public ImageLoader(Context context) {
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(9);
    }

    public void display(String url, int stub_id, ImageView imageView) {
        Bitmap bitmap;
        // URLs containing the external storage path plus a slash are decoded from disk here on the
        // calling thread; all other URLs only consult the memory cache.
        if (url.indexOf(Environment.getExternalStorageDirectory() + "/") != -1) {
            bitmap = loadBitmap(url);
        } else {
            bitmap = memoryCache.get(url);
        }
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // On a miss, LoadTask runs loadBitmap on the pool and only fills memoryCache, so the
            // bitmap appears on a later call that hits the cache.
            LoadRequest request = new LoadRequest(url, imageView);
            executor.submit(new LoadTask(request));
        }
    }

    public void displayFromCache(String url, int defaultDrawable, ImageView imageView) {

        Bitmap bitmap = memoryCache.get(url);
        // A memory miss falls back to loadBitmap on the calling thread, which may go to the
        // network; a null result leaves the view unchanged.
        if (bitmap == null) {
            bitmap = loadBitmap(url);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public boolean isCached(String url) {
        if (memoryCache.get(url) != null)
            return true;

        // Past the memory check, only URLs under external storage can report true, and only when
        // one of the StringUtils.matchesAt extension checks passes; remote URLs not in memory
        // report false even when on disk.
        if (url.indexOf(Environment.getExternalStorageDirectory() + "/") != -1) {

            return StringUtils.matchesAt(url, 4, ".bmp") || StringUtils.matchesAt(url, 4, ".BMP")
                    || StringUtils.matchesAt(url, 4, ".jpg") || StringUtils.matchesAt(url, 4, ".JPG")
                    || StringUtils.matchesAt(url, 4, ".gif") || StringUtils.matchesAt(url, 4, ".GIF")
                    || StringUtils.matchesAt(url, 4, ".tif") || StringUtils.matchesAt(url, 4, ".TIF")
                    || StringUtils.matchesAt(url, 4, ".png") || StringUtils.matchesAt(url, 4, ".PNG")  ;
        }
        return false;
    }


    public final Bitmap loadBitmap(String url) {
        File file;
        // 优先从sd卡路径中获取
        if (url.indexOf("" + Environment.getExternalStorageDirectory()) != -1) {

            file = new File(url);

        } else {
            file = diskCache.getFile(url);
        }
        // The local file is tried first. Only if it cannot be decoded is the URL fetched into a
        // temp file, which then replaces that same file.
        Bitmap bitmap = decodeSampled(file);
        if (bitmap != null) {
            return bitmap;
        }
        File tmp = diskCache.getTempFile();
        try {
            // For a plain file path with no protocol, new URL throws, so the catch deletes the
            // temp file and null is returned.
            URL removeUri = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) removeUri.openConnection();
            conn.setConnectTimeout(30 * 1000);//设置连接超时时间  30秒
            conn.setReadTimeout(30 * 1000);//设置读取数据超时时间 30秒
            //设置是否自动帮助我们重定向跳转
            conn.setInstanceFollowRedirects(true);
            try (InputStream is = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                ImageUtils.copyStream(is, out);
            } finally {
                conn.disconnect();
            }
            // The rename puts the download at the same file the first decode tried, so the next
            // call decodes it without fetching.
            tmp.renameTo(file);
            bitmap = decodeSampled(file);
        } catch (Exception ex) {
            tmp.delete();
            bitmap = null;
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the disk cache path only for an existing, readable file and never starts a download.
     */
    public String getCachedPath(String url) {
        File f = diskCache.getFile(url);
        if ((f.exists()) && (f.canRead())) {
            return f.getAbsolutePath();
        }
        return null;
    }

    public final Bitmap decodeSampled(File f) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; // 设置只读取图片宽高
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int width = options.outWidth;
            int height = options.outHeight;
            int REQUIRED_SIZE = 600;  // 要求的宽和高
            int scale = 1;
            // Halves while both halves stay at least 600. A 2400x1800 image becomes 1200x900 with
            // scale 2, then 450 < 600 stops it, so it decodes at about 1200x900. A side under 1200
            // keeps scale 1. If the bounds pass fails, the sizes are -1 and the loop stops at
            // once.
            while (true) {
                if (width / 2 < REQUIRED_SIZE || height / 2 < REQUIRED_SIZE)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2; // 按2^n方法缩小图片
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // 按比例先加载缩小的bitmap 以提高程序的性能
            opts.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException ex) {
            return null;
        }
    }

    public String fetchLocalPath(String url) {
        File file = diskCache.getFile(url);
        // An absent or unreadable file queues a DownloadTask and returns null at once; after that
        // task renames its temp file into place, a later call returns the path.
        if (file.exists() == false || file.canRead() == false) {
            DownloadRequest request = new DownloadRequest(url);
            executor.submit(new DownloadTask(request));
            return null;
        } else {
            return file.getAbsolutePath();
        }
    }

    public boolean isLoadEnabled() {
        return false;
    }

    public class LoadRequest {
        public LoadRequest(String url, ImageView imageView) {
            this.url = url;
        }

        public String url;
    }

    public class DownloadRequest {
        public DownloadRequest(String url) {
            this.url = url;
        }

        public String url;
    }

    public class DownloadTask implements Runnable {
        public DownloadRequest request;

        public DownloadTask(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            final File file = diskCache.getTempFile();     // 获取远程图片 先保存到临时 tmp文件下
            try {
                URL removeUri = new URL(request.url);
                HttpURLConnection conn = (HttpURLConnection) removeUri.openConnection();
                conn.setConnectTimeout(30 * 1000);//设置连接超时时间  30秒
                conn.setReadTimeout(30 * 1000);//设置读取数据超时时间 30秒
                //设置是否自动帮助我们重定向跳转
                conn.setInstanceFollowRedirects(true);
                try (InputStream is = conn.getInputStream();                // 输入 远程
                     OutputStream out = new FileOutputStream(file)) {
                    ImageUtils.copyStream(is, out);
                } finally {
                    conn.disconnect();
                }
                // Writing to the temp file first means the cache path only appears once the whole
                // body is copied; on an exception the error is just printed.
                file.renameTo(diskCache.getFile(request.url));  // 重命名到目标文件路径
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    // Task for the queue
    public class LoadTask implements Runnable {
        public LoadRequest request;

        public LoadTask(LoadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            isLoadEnabled();
            // 下载则先本地化
            Bitmap bmp = loadBitmap(request.url);
            // The result, null included, is stored in memoryCache under the URL; no ImageView is
            // set here.
            memoryCache.put(request.url, bmp);
            isLoadEnabled();
        }
    }

    public static ImageLoader shared;

    /** Loader shared by with(), made on first use. */
    public static synchronized ImageLoader with(Context context) {
        if (shared == null) {
            shared = new ImageLoader(context.getApplicationContext());
        }
        return shared;
    }

    /** The request of with(context).load(url).into(view). */
    public Request load(String url) {
        return new Request(url);
    }

    public class Request {
        public final String url;

        public Request(String url) {
            this.url = url;
        }

        /** Shows a cached bitmap at once, or loads it off the main thread and then shows it. */
        public void into(final ImageView imageView) {
            // A null or empty URL or a null view returns without doing anything.
            if (url == null || url.length() == 0 || imageView == null) {
                return;
            }
            Bitmap bitmap = memoryCache.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
            // A cache miss decodes on the pool; the bitmap is set through imageView.post so the
            // view is touched on its UI thread, and a null result leaves it unchanged.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bmp = loadBitmap(url);
                    memoryCache.put(url, bmp);
                    if (bmp != null) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bmp);
                            }
                        });
                    }
                }
            });
        }
    }
}
