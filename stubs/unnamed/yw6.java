package unnamed;

/** Stand-in for Kotlin's String companion object (kotlin.jvm.internal.StringCompanionObject). */
public final class yw6 {
    public static final yw6 a = new yw6();

    private yw6() {
    }
}
