package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has no members. It is kept at runtime and may be placed only on types.
 */
@Documented
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
@e37(allowedTargets={ja.CLASS})
@lb4
@y46(ia.RUNTIME)
@cl6(version="1.5")
public @interface MarkerAnnotation {
}
