/*
 * Streams the URL's content into a fixed file in the app's external files folder, or in internal
 * files when there is none, and reports progress from the download thread. It then starts the
 * installer. Every failure ends with a single ret 1 status and no install.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an APK on its own thread into the app's files folder and then opens the system
 * installer on it. The callback gets ret 0 with the progress while downloading and ret 1 once it
 * has finished, with the tip to show (installing, or why it failed).
 */
public class ApkDownloader extends Thread {

    public interface Callback {
        void onStatus(int ret, String tip);
    }

    public final Context context;
    public final String url;
    /**
     * May be set or cleared at any time, because status reads it once per call.
     */
    public Callback callback;

    public ApkDownloader(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Each download overwrites the same file.
        File file = new File(dir, "download.apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);
            // Any code other than 200, after the redirects that were followed, is a failure, and
            // the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                status(1, "下载失败：" + conn.getResponseCode());
                return;
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // Whole percent of the content length, so 15,000 of 1,000,000 bytes gives 1. A
                // status goes out only when this number changes.
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    status(0, percent >= 0 ? "下载中 " + percent + "%" : "下载中 " + done);
                }
            }
            out.close();
            in.close();
        } catch (Exception e) {
            status(1, "下载失败：" + e.getMessage());
            return;
        }
        // Reached only when the loop ended at end of stream; install then runs on this same
        // thread.
        status(1, "下载完成，开始安装");
        install(file);
    }

    public void install(File file) {
        try {
            context.startActivity(installIntent(context, file));
        } catch (RuntimeException e) {
            status(1, "无法安装：" + e.getMessage());
        }
    }

    /** The system installer's intent for an APK file, through the app's FileProvider from N on. */
    public static Intent installIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context does not have to be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From N on, file URIs may not be passed to other apps, so a provider content URI with a
        // read grant is used instead; the authority must match the app's declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.jstar.plus.provider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        return intent;
    }

    public void status(int ret, String tip) {
        Callback cb = callback;
        if (cb != null) {
            cb.onStatus(ret, tip);
        }
    }
}
