/*
 * Collects the runtime permissions this Android version requires that the activity lacks, and asks
 * for any missing ones under REQUEST_CODE. The answer then arrives in the activity's
 * onRequestPermissionsResult. true means every permission was already granted; false means some
 * were missing.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the Bluetooth and location permissions the SDK needs and asks for the missing ones.
 */
public final class PermissionUtil {
    /**
     * Request code passed to requestPermissions; match it in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 1001;

    private PermissionUtil() {
    }

    public static boolean checkPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Runtime requests exist only from Android 6.0 (M); on older versions the method returns
        // false without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
        return false;
    }

    private static String[] requiredPermissions() {
        // Android 12 (S) and later split Bluetooth access into BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT; older versions need only fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }
}
