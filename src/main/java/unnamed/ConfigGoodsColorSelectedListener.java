/*
 * On a final pick, writes the colour into the edited field the same way as live changes, then
 * hides the picker layout.
 */
package unnamed;

import com.flask.colorpicker.OnColorSelectedListener;
import com.jstar.plus.R;
import com.minotra.padshow.activity.ConfigGoodsUIActivity;

import android.view.View;

/**
 * A chosen colour is written into the edited field and the picker closes; saveConfig reads the
 * field's text.
 */
public class ConfigGoodsColorSelectedListener implements OnColorSelectedListener {
    public final ConfigGoodsUIActivity activity;

    public ConfigGoodsColorSelectedListener(ConfigGoodsUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorSelected(int color) {
        ConfigGoodsColorChangedListener.showColor(activity, color);
        // Runs after the text is set, so the field already holds the chosen value when the picker
        // disappears.
        activity.findViewById(R.id.layout_select_color).setVisibility(View.GONE);
    }
}
