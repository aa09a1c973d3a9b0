/*
 * Runnable that captures the activity and text at construction and later passes them to
 * displayPrivacyText, so a background thread can post it.
 */
package unnamed;

import com.minotra.padshow.activity.FlashActivity;

/**
 * Shows the privacy text fetched from the server; run on the UI thread.
 */
public class PrivacyTextTask implements Runnable {
    public final FlashActivity activity;
    public final String text;

    public PrivacyTextTask(FlashActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.displayPrivacyText(text);
    }
}
