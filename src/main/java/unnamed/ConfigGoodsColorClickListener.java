package unnamed;

import android.view.View;

import com.jstar.plus.R;
import com.minotra.padshow.activity.ConfigGoodsUIActivity;
import com.minotra.sharedme.AppContext;

public class ConfigGoodsColorClickListener implements View.OnClickListener {
    public final ConfigGoodsUIActivity activity;

    public ConfigGoodsColorClickListener(ConfigGoodsUIActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Starts the picker on the name colour (target 1) with the current config value;
        // AppContext.adGoods.data.config must be loaded before a click.
        ConfigGoodsUIActivity.showColorPicker(activity, 1, AppContext.adGoods.data.config.name_color);
    }
}
