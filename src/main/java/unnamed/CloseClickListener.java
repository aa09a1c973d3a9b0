/*
 * Click handler that only finishes the activity, saving or changing nothing before it closes.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.ConfigWeightVerfiyActivity;

/**
 * ConfigWeightVerfiyActivity's close button: closes the screen without touching the received flag.
 */
public class CloseClickListener implements View.OnClickListener {
    public final ConfigWeightVerfiyActivity activity;

    public CloseClickListener(ConfigWeightVerfiyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
