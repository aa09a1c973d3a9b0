/*
 * Finishes the activity passed at construction when the attached view is clicked.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.ConfigNetActivity;

public class ConfigNetCancelListener implements View.OnClickListener {
    public final ConfigNetActivity activity;

    public ConfigNetCancelListener(ConfigNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
