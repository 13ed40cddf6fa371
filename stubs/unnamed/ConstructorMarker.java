package unnamed;

/** Stand-in for Kotlin's DefaultConstructorMarker under a second name (see o61). */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
