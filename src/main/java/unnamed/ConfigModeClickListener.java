/*
 * Handles a click on the input-type setup screen by setting the shared config's run_model to "gd",
 * then saving and closing through the activity's static helper.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.ConfigInputTypeActivity;
import com.minotra.sharedme.AppContext;

public class ConfigModeClickListener implements View.OnClickListener {

    public final ConfigInputTypeActivity activity;

    public ConfigModeClickListener(ConfigInputTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppContext.adGoods.data.config.run_model = "gd";
        ConfigInputTypeActivity.invokeSaveAndFinish(activity);
    }

}
