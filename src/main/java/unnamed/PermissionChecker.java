/*
 * Chooses the check by API level: from 23 the context's checkSelfPermission, before that
 * checkPermission for this process's pid and uid.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Whether the app holds a permission: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED.
 */
public class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.checkSelfPermission(permission);
        }
        // Before API 23 permissions are granted at install time, so this reports what the manifest
        // granted.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
