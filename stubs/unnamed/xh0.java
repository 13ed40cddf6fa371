package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in for Kotlin's Iterable.take(n); hands on to kotlin-stdlib. */
public final class xh0 {
    private xh0() {
    }

    public static <T> List<T> O5(Iterable<? extends T> items, int count) {
        return CollectionsKt.take(items, count);
    }
}
