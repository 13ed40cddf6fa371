package unnamed;

/** Stand-in for Kotlin's not-null marker annotation under a second name (see pe4). */
public @interface NonNullable {
}
