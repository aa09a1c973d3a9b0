/*
 * Counts taps on its view in the activity's shared tapCount field, and on the tenth tap resets the
 * count and calls showTools(true).
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.GoodsGridActivity;

public class GoodsGridClickListener implements View.OnClickListener {
    public final GoodsGridActivity activity;

    public GoodsGridClickListener(GoodsGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ten taps in a row trigger the hidden action
        activity.tapCount++;
        // With >= rather than ==, a count already pushed past ten elsewhere still triggers on the
        // next tap.
        if(activity.tapCount >= 10){
            activity.tapCount=0;
            activity.showTools(true);
        }
    }
}
