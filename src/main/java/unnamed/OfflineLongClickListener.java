/*
 * Sends a long click on any view it is attached to into the offline grid activity's static
 * handler.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.OfflineGridActivity;

public class OfflineLongClickListener implements View.OnLongClickListener {

    public final OfflineGridActivity activity;

    public OfflineLongClickListener(OfflineGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        OfflineGridActivity.handleLongClick(activity);
        // False marks the long click as not consumed, so the view may still get a normal click.
        return false;
    }

}
