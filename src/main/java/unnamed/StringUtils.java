/*
 * Small static helpers shared by the app: StringBuilder-based concatenation, a length-and-suffix
 * test, showing or hiding two views by id, tagged debug logging and Gson parsing through one
 * shared Gson instance.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

/**
 * Suffix tests, debug logging, JSON-to-bean parsing (Gson) and two views' visibility. newBuilder,
 * join and joinPath are the forms that UsbUpdateManager.reportUsage and the home/active requests
 * build their text with.
 */
public class StringUtils {

    public static final String TAG = "StringUtils";

    /**
     * One Gson serves every call, and Gson instances can be shared across threads.
     */
    private static final Gson gson = new Gson();

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    /** Appends a and b to the builder and returns the whole text. */
    public static String join(StringBuilder builder, Object a, Object b) {
        // The builder keeps its earlier text and is changed in place, so newBuilder("a") then
        // join(b, "x", 1) gives "ax1", and a second join on the same builder returns that text
        // again at the front.
        return builder.append(a).append(b).toString();
    }

    public static String joinPath(StringBuilder builder, String base, String path) {
        return join(builder, base, path);
    }

    /** True when s, at least |length| characters long, ends with the suffix (e.g. ".mp4"). */
    public static boolean matchesAt(String s, int length, String suffix) {
        // Example: ("clip.mp4", 4, ".mp4") is true, ("mp4", 4, "mp4") is false because the text is
        // shorter than 4, and null is always false.
        return s != null && s.length() >= Math.abs(length) && s.endsWith(suffix);
    }

    /** Sets the visibility of two views of the activity. */
    public static void setVisibility(Activity activity, int id1, int visibility1, int id2, int visibility2) {
        // A missing id makes findViewById return null, and that view is skipped without affecting
        // the other one.
        View view1 = activity.findViewById(id1);
        if (view1 != null) {
            view1.setVisibility(visibility1);
        }
        View view2 = activity.findViewById(id2);
        if (view2 != null) {
            view2.setVisibility(visibility2);
        }
    }

    public static void log(String label, Object value) {
        // label and value are joined with no space, and a null value logs as "null".
        Log.d(TAG, label + value);
    }

    /** The JSON text as an object of the class (Gson); null for null or empty text. */
    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
