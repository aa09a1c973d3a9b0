/*
 * Click listener that calls GoodsGridActivity.interruptFlash, so the corner button and the video
 * share one code path.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.GoodsGridActivity;

/**
 * The hidden corner button lies over the idle video: a tap there does what a tap on the video
 * does, it stops the ad and shows the grid.
 */
public class RegButtonClickListener implements View.OnClickListener {

    public final GoodsGridActivity activity;

    public RegButtonClickListener(GoodsGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.interruptFlash();
    }
}
