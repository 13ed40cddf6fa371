package unnamed;

/** Stand-in for Kotlin's DefaultConstructorMarker: only ever passed as null. */
public final class o61 {
    private o61() {
    }
}
