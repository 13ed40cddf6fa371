package unnamed;

/** Stand-in for Kotlin's String.take(n) under a second name; hands on to hy6. */
public final class StringPrefix {
    private StringPrefix() {
    }

    public static String take(String text, int count) {
        return hy6.y9(text, count);
    }
}
