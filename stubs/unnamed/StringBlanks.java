package unnamed;

/** Stand-in for Kotlin's CharSequence.isBlank() under a second name; hands on to ay6. */
public final class StringBlanks {
    private StringBlanks() {
    }

    public static boolean isBlank(CharSequence text) {
        return ay6.M3(text);
    }
}
