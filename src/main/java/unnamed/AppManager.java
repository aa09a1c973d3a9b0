/*
 * Single shared holder of the application context; context is null until init is called.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the application context for the app's helpers; one instance.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    public Context context;

    public static AppManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context means an activity passed in is not held after it ends.
        this.context = context.getApplicationContext();
    }
}
