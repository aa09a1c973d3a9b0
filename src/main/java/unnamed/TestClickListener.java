/*
 * A click listener that holds one ConfigWeightVerfiyActivity and, on each click, passes it to the
 * static toggleTypeOf; the clicked view is not used.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.ConfigWeightVerfiyActivity;

/**
 * ConfigWeightVerfiyActivity's (hidden) test button: swaps the scale type TYPx between 1 and 2.
 */
public class TestClickListener implements View.OnClickListener {
    public final ConfigWeightVerfiyActivity activity;

    public TestClickListener(ConfigWeightVerfiyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ConfigWeightVerfiyActivity.toggleTypeOf(activity);
    }
}
