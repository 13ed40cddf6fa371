package unnamed;

import kotlin.text.StringsKt;

/** Stand-in for Kotlin's String.take(n); hands on to kotlin-stdlib. */
public final class hy6 {
    private hy6() {
    }

    public static String y9(String text, int count) {
        return StringsKt.take(text, count);
    }
}
