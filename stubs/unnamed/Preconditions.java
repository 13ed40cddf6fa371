package unnamed;

import java.util.Objects;

/** Stand-in for a cache library's precondition helper. */
public final class Preconditions {
  private Preconditions() {}

  public static <T> T checkNotNull(T value) {
    return Objects.requireNonNull(value, "Argument must not be null");
  }
}
