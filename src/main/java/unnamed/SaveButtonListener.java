/*
 * Click listener that passes its ConfigNetActivity to the static callSubmitActivation, where the
 * submission happens.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.ConfigNetActivity;

/**
 * ConfigNetActivity's save button: submits the entered device information for activation.
 */
public class SaveButtonListener implements View.OnClickListener {
    public final ConfigNetActivity activity;

    public SaveButtonListener(ConfigNetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ConfigNetActivity.callSubmitActivation(activity);
    }
}
