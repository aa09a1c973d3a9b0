/*
 * Click handler that ends the activity passed to its constructor, whichever view it is attached
 * to.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.ConfigGoodsUIActivity;

public class ConfigGoodsFinishListener implements View.OnClickListener {
    public final ConfigGoodsUIActivity activity;

    public ConfigGoodsFinishListener(ConfigGoodsUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
