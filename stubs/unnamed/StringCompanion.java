package unnamed;

/** Stand-in for Kotlin's String companion object under a second name (see yw6). */
public final class StringCompanion {
    public static final StringCompanion INSTANCE = new StringCompanion();

    private StringCompanion() {
    }
}
