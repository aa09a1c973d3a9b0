package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;

/**
 * String building, suffix tests, debug logging and JSON-to-bean parsing (Gson).
 */
public class StringUtils {

    public static final String TAG = "StringUtils";

    private static final Gson gson = new Gson();

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return builder(s);
    }

    public static StringBuilder startBuilder(String s) {
        return builder(s);
    }

    public static StringBuilder concatBuilder(String s, String s2) {
        return builder(s).append(s2);
    }

    /** The parts joined in order, e.g. concat("OK", "INQTYP") is "OKINQTYP". */
    public static String concat(Object... parts) {
        return concat(new StringBuilder(), parts);
    }

    /** Appends the parts to the builder and returns the whole text. */
    public static String concat(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String join(Object a, Object b) {
        return concat(a, b);
    }

    public static String join(StringBuilder builder, Object a, Object b) {
        return concat(builder, a, b);
    }

    public static String joinPath(StringBuilder builder, String base, String path) {
        return concat(builder, base, path);
    }

    public static String build(StringBuilder builder, String a, String b) {
        return concat(builder, a, b);
    }

    public static String getOrDefault(String key, String suffix) {
        return concat(key, suffix);
    }

    public static String appendParam(String url, String param) {
        return concat(url, param);
    }

    public static String appendSuffix(String s, String suffix) {
        return concat(s, suffix);
    }

    /** True when s, at least |length| characters long, ends with the suffix (e.g. ".mp4"). */
    public static boolean matchesAt(String s, int length, String suffix) {
        return s != null && s.length() >= Math.abs(length) && s.endsWith(suffix);
    }

    public static boolean endsWithSuffix(String s, int length, String suffix) {
        return matchesAt(s, length, suffix);
    }

    public static boolean regionMatchesSuffix(String s, int length, String suffix) {
        return matchesAt(s, length, suffix);
    }

    /** Sets the visibility of two views of the activity. */
    public static void setVisibility(Activity activity, int id1, int visibility1, int id2, int visibility2) {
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
        Log.d(TAG, label + value);
    }

    public static void logText(String label, Object value) {
        log(label, value);
    }

    public static void logValue(String label, int value) {
        log(label, value);
    }

    /** The JSON text as an object of the class (Gson); null for null or empty text. */
    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> T parseObject(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return fromJson(json, cls);
    }
}
