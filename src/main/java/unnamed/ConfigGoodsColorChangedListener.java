/*
 * Mirrors each picker colour into whichever field the activity marks as being edited; the
 * selected-listener reuses showColor for the final pick.
 */
package unnamed;

import android.widget.TextView;

import com.flask.colorpicker.OnColorChangedListener;
import com.jstar.plus.R;
import com.minotra.padshow.activity.ConfigGoodsUIActivity;

/**
 * While the picker moves, shows the colour ("aarrggbb", no '#') as text and background of the field
 * being edited: 0 price, 1 name, 2 description.
 */
public class ConfigGoodsColorChangedListener implements OnColorChangedListener {
    public final ConfigGoodsUIActivity activity;

    public ConfigGoodsColorChangedListener(ConfigGoodsUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        showColor(activity, color);
    }

    public static void showColor(ConfigGoodsUIActivity activity, int color) {
        int id;
        // Any target other than 1 or 2 falls to the price field.
        if (activity.colorTarget == 1) {
            id = R.id.name_color_textView;
        } else if (activity.colorTarget == 2) {
            id = R.id.desc_color_textView;
        } else {
            id = R.id.price_color_textView;
        }
        TextView view = (TextView) activity.findViewById(id);
        // Prints the int as eight unsigned hex digits with alpha first, so opaque red 0xFFFF0000
        // gives "ffff0000".
        view.setText(String.format("%08x", color));
        view.setBackgroundColor(color);
    }
}
