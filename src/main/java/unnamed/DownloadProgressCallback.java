/*
 * Relays the progress of a media download into the grid activity's tip text, then starts playback
 * shortly after the download completes.
 */
package unnamed;

import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.sharedme.bean.AdFlashMeta;

public class DownloadProgressCallback implements AdFlashMeta.IDownloadCallback {

    public final GoodsGridActivity activity;

    public DownloadProgressCallback(GoodsGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(long total) {
        // The callback only stores the text; tipUpdater runs on the UI thread to show it, so this
        // method touches no view itself.
        activity.tipText = "加载 " + total;
        activity.runOnUiThread(activity.tipUpdater);
    }

    @Override
    public void onError(Throwable e, String path) {
    }

    @Override
    public void onComplated() {
        // Emptying the text before the delayed message means the tip is already cleared when
        // playback begins.
        activity.tipText = "";
        activity.runOnUiThread(activity.tipUpdater);
        // This clears the loading text, then sends MSG_START_PLAY to the handler one second later.
        activity.messageHandler.sendEmptyMessageDelayed(GoodsGridActivity.MSG_START_PLAY, 1000);
    }

}
