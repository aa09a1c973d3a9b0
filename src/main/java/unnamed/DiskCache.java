/*
 * Keeps downloaded images as files in an images folder under the app's cache directory, each named
 * by the decimal hashCode of its URL; downloads go to a unique temp file first, and clear empties
 * the folder.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** 图片文件缓存: one file per URL (named by its hash) in the app's cache folder. */
public class DiskCache {
    public File cacheDir;

    public DiskCache(Context context) {
        // The folder is created here once; getFile, fileFor and getTempFile only build paths and
        // never create files.
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /** The cache file of a URL; it may not exist yet. */
    public File getFile(String url) {
        // String.hashCode can be negative, so names such as "-12345" occur.
        return fileFor(String.valueOf(url.hashCode()));
    }

    /** The cache file for a key that is already a file name. */
    public File fileFor(String key) {
        return new File(cacheDir, key);
    }

    /** A fresh file to download into before it is renamed to its cache path. */
    public File getTempFile() {
        // The thread id together with nanoTime keeps names distinct between threads that start
        // downloads at the same moment.
        return new File(cacheDir, "tmp_" + Thread.currentThread().getId() + "_" + System.nanoTime());
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Only direct children are deleted; a subfolder that is not empty fails to delete and
        // stays.
        for (File f : files) {
            f.delete();
        }
    }
}
