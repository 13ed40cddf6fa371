package unnamed;

import kotlin.text.StringsKt;

/** Stand-in for Kotlin's CharSequence.isBlank(); hands on to kotlin-stdlib. */
public final class ay6 {
    private ay6() {
    }

    public static boolean M3(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
