package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in for Kotlin's null-check and equality intrinsics; hands on to kotlin-stdlib. */
public final class df3 {
    private df3() {
    }

    public static void p(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void o(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void m(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static boolean g(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
