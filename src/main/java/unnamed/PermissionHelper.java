package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * Describes the storage permission for logs: the storage folder and whether it may be written.
 */
public class PermissionHelper {

    public static String describe(Context context) {
        boolean granted = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        return Environment.getExternalStorageDirectory() + (granted ? " granted" : " denied");
    }
}
