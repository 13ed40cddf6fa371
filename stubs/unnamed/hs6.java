package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Kotlin's SourceDebugExtension annotation (the SMAP text). */
@Retention(RetentionPolicy.CLASS)
public @interface hs6 {
    String[] value();
}
