/*
 * Returns a stable device id: the system's Android id when it has at least 16 characters,
 * otherwise a random id that is generated once and then reread from private preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device id: the Android id, or else a random id kept in the app's preferences. It is at
 * least 16 characters (callers take characters 5 to 15 as a short name).
 */
public class DeviceIdUtil {

    public static String get(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing or shorter Android id falls through; the generated fallback is 32 hex digits
        // (a UUID's 36 characters less its 4 dashes), so it also meets the minimum.
        if (id != null && id.length() >= 16) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
        // An id saved by an earlier call is reused, so the fallback stays the same across
        // launches.
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned and later
            // calls read the same value.
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
