/*
 * Passes RightsCallback's delivered text unchanged to FlashActivity, leaving onMobileResult to
 * decide what the probe result means.
 */
package unnamed;

import com.minotra.padshow.activity.FlashActivity;

/**
 * Result of one online probe of FlashActivity (xls model). An empty text counts as a failed probe;
 * onMobileResult retries or falls back to the offline screen.
 */
public class AuthCallback extends RightsCallback {

    public AuthCallback(FlashActivity activity) {
        super(activity);
    }

    @Override
    public void deliver(String text) {
        activity.onMobileResult(text);
    }
}
