/*
 * Closes the weight-verify screen on click: clearPendingFlagOf runs on the activity first, then
 * the activity is finished, so the flag is cleared before the screen ends.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.ConfigWeightVerfiyActivity;

public class ConfigWeightClickListener implements View.OnClickListener {
    public final ConfigWeightVerfiyActivity activity;

    public ConfigWeightClickListener(ConfigWeightVerfiyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ConfigWeightVerfiyActivity.clearPendingFlagOf(activity);
        activity.finish();
    }
}
