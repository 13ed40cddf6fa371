package unnamed;

import android.util.Log;

/** Stand-in for the BLE manager library's logger; BleManager.enableLog switches it on and off. */
public final class BleLog {
    static boolean enabled = true;

    private BleLog() {}

    public static void e(String message) {
        if (enabled) {
            Log.e("BleManager", message);
        }
    }
}
