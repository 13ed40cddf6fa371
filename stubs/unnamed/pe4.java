package unnamed;

/** Stand-in for Kotlin's not-null marker annotation. */
public @interface pe4 {
}
