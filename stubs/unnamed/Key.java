package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Stand-in for a cache library's key type: a key feeds its identity into a digest. */
public interface Key {
  Charset CHARSET = StandardCharsets.UTF_8;

  void updateDiskCacheKey(MessageDigest messageDigest);
}
