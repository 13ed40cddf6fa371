package unnamed;

/** Stand-in for Kotlin's String.take(n) under a third name; hands on to hy6. */
public final class StringUtil {
    private StringUtil() {
    }

    public static String truncate(String text, int count) {
        return hy6.y9(text, count);
    }
}
