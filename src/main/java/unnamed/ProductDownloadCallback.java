/*
 * Every event writes the shared tipText field and then posts the activity's tipUpdater to the UI
 * thread; this lets callbacks from any thread update the tip line. On completion the tip is
 * cleared and MSG_STOP_PLAY is sent after 10 ms.
 */
package unnamed;

import com.minotra.padshow.activity.GoodsGridActivity;
import com.minotra.sharedme.bean.AdProductMeta;

/**
 * Download state of the product data for the grid: start, progress and errors go to the tip line,
 * and finished data is read again into the grid (message MSG_STOP_PLAY runs refreshData).
 */
public class ProductDownloadCallback implements AdProductMeta.IDownloadCallback {

    public final GoodsGridActivity activity;

    public ProductDownloadCallback(GoodsGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplated() {
        // tipUpdater reads tipText when it runs, so the field must be written before posting; a
        // later event can overwrite text that has not been shown yet.
        activity.tipText = "";
        activity.runOnUiThread(activity.tipUpdater);
        activity.messageHandler.sendEmptyMessageDelayed(GoodsGridActivity.MSG_STOP_PLAY, 10);
    }

    @Override
    public void onStart() {
        activity.tipText = "展品信息加载中...";
        activity.runOnUiThread(activity.tipUpdater);
    }

    @Override
    public void onProgress(int progress) {
        // Progress is shown as received, e.g. 42 gives "加载 42".
        activity.tipText = "加载 " + progress;
        activity.runOnUiThread(activity.tipUpdater);
    }

    @Override
    public void onError(Throwable error, String msg) {
        // A null msg falls back to the fixed failure text.
        activity.tipText = msg == null ? "展品信息加载失败" : msg;
        activity.runOnUiThread(activity.tipUpdater);
    }
}
