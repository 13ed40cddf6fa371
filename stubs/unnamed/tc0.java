package unnamed;

import kotlin.text.CharsKt;

/** Stand-in for Kotlin's checkRadix(radix); hands on to kotlin-stdlib. */
public final class tc0 {
    private tc0() {
    }

    public static int a(int radix) {
        return CharsKt.checkRadix(radix);
    }
}
