/*
 * Reacts to hub pick-ups only while its ad activity is the current one, and then opens the product
 * grid for the picked slot number on the UI thread.
 */
package unnamed;

import com.minotra.padshow.activity.AdVideoActivity;
import com.minotra.sharedme.AppContext;

/**
 * Pick-ups from the hub while the ad plays: the product grid opens with the picked slot
 * ("serial_index"), which shows that product. A put-down needs nothing here: the ad screen shows
 * no product, and the grid handles its own put-downs.
 */
public class AdListener implements UsbPickHandler {

    public final AdVideoActivity activity;

    public AdListener(AdVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPickUp(final long no) {
        // Only while the ad screen is the one in front; another screen handles its own pick-ups
        if (AppContext.currentActivity != activity || activity.isFinishing()) {
            return;
        }
        // Opening the grid is UI work, so it is queued on the activity's UI thread whatever thread
        // delivered the pick-up.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdVideoActivity.openGoodsGrid(activity, no);
            }
        });
    }

    @Override
    public void onPickDown(long no) {
    }
}
