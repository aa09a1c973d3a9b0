/*
 * Each event is dropped when the activity is finishing; otherwise it is posted with runOnUiThread
 * to onItemPickedUp or onItemPutDown.
 */
package unnamed;

import com.minotra.padshow.activity.GoodsGridActivity;

/**
 * Pick-ups and put-downs reported by the hub for the product grid: a pick-up shows the product
 * paired with that slot (or, in pairing mode, offers the slot for pairing), a put-down returns to
 * idle. Called off the main thread, handled on it.
 */
public class ReplyListener implements GoodsPickListener {

    public final GoodsGridActivity activity;

    public ReplyListener(GoodsGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPickUp(final long no) {
        // The check runs on the calling thread, so an event posted just before finishing can still
        // run.
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The slot number is narrowed from long to int; values beyond the int range wrap.
                activity.onItemPickedUp((int) no);
            }
        });
    }

    @Override
    public void onPickDown(final long no) {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.onItemPutDown((int) no);
            }
        });
    }
}
