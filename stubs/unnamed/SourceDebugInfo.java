package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Kotlin's SourceDebugExtension annotation under a second name (see hs6). */
@Retention(RetentionPolicy.CLASS)
public @interface SourceDebugInfo {
    String[] value();
}
