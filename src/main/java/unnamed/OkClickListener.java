/*
 * Click listener that calls FlashActivity.verifyCode(false), the same check
 * OfflineActivateListener starts with true.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.FlashActivity;

/**
 * The activation screen's confirm button: checks the entered code once, without auto retry.
 */
public class OkClickListener implements View.OnClickListener {
    public final FlashActivity activity;

    public OkClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.verifyCode(false);
    }
}
