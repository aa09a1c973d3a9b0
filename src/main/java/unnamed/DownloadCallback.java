/*
 * Relays flash-video download events from AdFlashMeta to AdVideoActivity by sending messages to
 * its handler, so the screen's updates happen in the handler and not in the reporting code.
 */
package unnamed;

import com.minotra.padshow.activity.AdVideoActivity;
import com.minotra.sharedme.bean.AdFlashMeta;

/**
 * Download state of the flash video for the ad screen: progress and errors are shown on its
 * button (message 0x10001), and a finished download asks for playback one second later
 * (message 0x1000), as DownloadProgressCallback does for the product grid.
 */
public class DownloadCallback implements AdFlashMeta.IDownloadCallback {

    public final AdVideoActivity activity;

    public DownloadCallback(AdVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplated() {
        // The button text is blanked at once, and the playback message follows 1000 ms later.
        activity.handler.obtainMessage(0x10001, " ").sendToTarget();
        activity.handler.sendEmptyMessageDelayed(0x1000, 1000);
    }

    @Override
    public void onError(Throwable ex, String result) {
        // A null result is replaced by a fixed text, so the button never receives null.
        activity.handler.obtainMessage(0x10001, result == null ? "无视频" : result).sendToTarget();
    }

    @Override
    public void onProgress(long percent) {
        // percent is appended exactly as given, with no percent sign added.
        activity.handler.obtainMessage(0x10001, "加载 " + percent).sendToTarget();
    }
}
