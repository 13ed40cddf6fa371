/*
 * Thin aliases over LogUtil: info maps to i and debug maps to d, so the same debug switch and
 * listener apply.
 */
package unnamed;

/**
 * The service's log names for LogUtil.
 */
public final class Logger {
    private Logger() {
    }

    public static void info(String message) {
        LogUtil.i(message);
    }

    public static void debug(String message) {
        LogUtil.d(message);
    }
}
