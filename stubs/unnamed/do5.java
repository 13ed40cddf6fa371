package unnamed;

import java.util.Objects;

/** Stand-in for a cache library's precondition helper. */
public final class do5 {
  private do5() {}

  public static <T> T e(T value) {
    return Objects.requireNonNull(value, "Argument must not be null");
  }
}
