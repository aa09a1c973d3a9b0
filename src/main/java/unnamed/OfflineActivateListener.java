/*
 * Click listener that calls FlashActivity.verifyCode(true); the retry behaviour lives in that
 * method.
 */
package unnamed;

import android.view.View;

import com.minotra.padshow.activity.FlashActivity;

/**
 * A tap on the activation QR code checks the entered code with auto retry: a code that does not
 * match yet is checked again every 10 s.
 */
public class OfflineActivateListener implements View.OnClickListener {
    public final FlashActivity activity;

    public OfflineActivateListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // true selects the retrying check, where OkClickListener passes false.
        activity.verifyCode(true);
    }
}
