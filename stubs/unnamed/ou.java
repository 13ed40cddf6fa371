package unnamed;

import android.util.Log;

/** Stand-in for the BLE manager library's logger; qu.l switches it on and off. */
public final class ou {
    static boolean enabled = true;

    private ou() {}

    public static void e(String message) {
        if (enabled) {
            Log.e("BleManager", message);
        }
    }
}
