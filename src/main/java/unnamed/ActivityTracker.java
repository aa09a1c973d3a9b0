/*
 * Keeps one shared list in which register adds an activity once and unregister takes it out again.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared-library activities that are currently resumed, in the order they resumed.
 */
public class ActivityTracker {

    public static final ActivityTracker instance = new ActivityTracker();

    public final List<Activity> activities = new ArrayList<>();

    public static void register(Activity activity) {
        // contains compares with equals, which is identity for activities, so registering the same
        // activity again keeps a single entry.
        if (!instance.activities.contains(activity)) {
            instance.activities.add(activity);
        }
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }
}
