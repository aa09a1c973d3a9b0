/*
 * Shared holder for one activity reference; activity stays null until init is called, and instance
 * stays null until it is assigned.
 */
package unnamed;

import android.app.Activity;

/**
 * Holds the activity that the ads of an import are shown on; UsbUpdateManager creates the single
 * instance and binds it before it applies an import.
 */
public class AdManager {
    public static AdManager instance;

    public Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }
}
