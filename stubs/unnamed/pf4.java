package unnamed;

/** Stand-in for Kotlin's nullable marker annotation. */
public @interface pf4 {
}
