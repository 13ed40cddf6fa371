package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in for Kotlin's emptyList(); hands on to kotlin-stdlib. */
public final class nh0 {
    private nh0() {
    }

    public static <T> List<T> J() {
        return CollectionsKt.emptyList();
    }
}
