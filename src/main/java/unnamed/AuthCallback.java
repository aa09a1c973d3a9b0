package unnamed;

import com.minotra.padshow.activity.FlashActivity;

/**
 * Result of one online probe of FlashActivity (xls model). An empty text counts as a failed probe;
 * onMobileResult retries or falls back to the offline screen.
 */
public class AuthCallback extends FileDownloader.StringCallback {
    public final FlashActivity activity;

    public AuthCallback(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Exception e, HttpResponse2 source, String result) {
        final String text = (e != null || result == null) ? "" : result;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onMobileResult(text);
            }
        });
    }
}
