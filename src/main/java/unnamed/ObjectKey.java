package unnamed;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * Equality and hash follow the wrapped key. The digest uses the key's toString(), so two keys that
 * print the same feed the same bytes.
 */
public final class ObjectKey implements zi3 {
  public final Object key;

  public ObjectKey(@NonNull Object key) {
    // The wrapped key is fixed at construction.
    this.key = do5.e(key);
  }

  @Override
  public void b(@NonNull MessageDigest messageDigest) {
    messageDigest.update(key.toString().getBytes(zi3.b));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" + "object=" + key + '}';
  }
}
