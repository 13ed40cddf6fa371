package unnamed;

/** Stand-in for Kotlin's null-check intrinsics under a second name; hands on to df3. */
public final class NullChecks {
    private NullChecks() {
    }

    public static void checkParameter(Object value, String paramName) {
        df3.p(value, paramName);
    }

    public static void checkValue(Object value, String expression) {
        df3.o(value, expression);
    }
}
