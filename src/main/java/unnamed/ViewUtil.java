package unnamed;

import android.app.Activity;

/**
 * Binds an activity's @InjectView fields after its own setContentView (see ImageUtils.bindView).
 */
public class ViewUtil {

    public static void setup(Activity activity) {
        ImageUtils.bindView(activity);
    }
}
