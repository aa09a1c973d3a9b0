/*
 * Fetches the update over HttpURLConnection into a fixed file name, replacing any earlier
 * download. Only after a complete copy does it report success and start the install intent from
 * ApkDownloader; any failure removes the partial file and skips the install. listener must be set
 * before start to hear anything, and it is read on the worker thread.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update from url on a background thread into the app's external files folder,
 * then opens the package installer on it. The listener gets (1, file path) on success and
 * (0, message) on failure, off the UI thread.
 */
public class UpdateDownloader {
    public interface Listener {
        void onResult(int result, String downloadDst);
    }

    public Listener listener;
    public final Context context;
    public final String url;

    public UpdateDownloader(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getExternalFilesDir returns null when shared storage is unavailable, and the
                // internal files folder is used then.
                File dir = context.getExternalFilesDir(null);
                if (dir == null) {
                    dir = context.getFilesDir();
                }
                // The name is fixed, so each new download overwrites the last one.
                File file = new File(dir, "sies.apk");
                try {
                    download(file);
                } catch (Exception e) {
                    // The partial file is removed before failure is reported, so an incomplete
                    // package is never left at the path.
                    file.delete();
                    if (listener != null) {
                        listener.onResult(0, "下载失败");
                    }
                    return;
                }
                if (listener != null) {
                    // Success is reported before the installer is started.
                    listener.onResult(1, file.getAbsolutePath());
                }
                install(file);
            }
        }, "UpdateDownloader").start();
    }

    public final void download(File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read up to 30 s; a timeout throws, and start
        // treats it as a failure.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            // Any status other than 200 throws, for example 404 gives "HTTP 404".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; bytes are written
                // as they arrive, up to 8 KB at a time.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Runs both after the streams close and after a failed status check.
            conn.disconnect();
        }
    }

    public final void install(File file) {
        context.startActivity(ApkDownloader.installIntent(context, file));
    }
}
