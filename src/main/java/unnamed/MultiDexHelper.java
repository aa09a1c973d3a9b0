/*
 * Static wrapper over MultiDex.install, meant to run early, before classes from secondary dex
 * files load.
 */
package unnamed;

import android.content.Context;

import androidx.multidex.MultiDex;

/**
 * Installs the secondary dex files on platforms without native multidex (androidx MultiDex).
 */
public class MultiDexHelper {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
