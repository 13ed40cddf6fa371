/*
 * Static switch and sink for SDK logging. i and d do nothing unless setDebug(true) was called;
 * then they write to logcat under TAG and forward the same text to the registered listener, if
 * there is one.
 */
package unnamed;

import android.util.Log;

/**
 * The SDK's log: written to logcat and handed to the log listener while debug mode is on.
 */
public final class LogUtil {
    public static final String TAG = "RecorderSdk";
    /**
     * False by default, so the SDK logs nothing until it is enabled.
     */
    private static boolean debug;
    private static LogListener logListener;

    private LogUtil() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void i(String message) {
        if (debug) {
            Log.i(TAG, message);
            publish(message);
        }
    }

    public static void d(String message) {
        if (debug) {
            Log.d(TAG, message);
            publish(message);
        }
    }

    private static void publish(String message) {
        // Read into a local so that a setLogListener(null) between the check and the call cannot
        // cause a NullPointerException.
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(message);
        }
    }
}
