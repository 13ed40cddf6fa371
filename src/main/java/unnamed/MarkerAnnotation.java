/*
 * Declares a member-less marker annotation for classes, kept at runtime and documented, with
 * matching Kotlin meta-annotations so Kotlin sees the same target and retention.
 */
package unnamed;

import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.MustBeDocumented;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
@kotlin.annotation.Target(allowedTargets={AnnotationTarget.CLASS})
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@SinceKotlin(version="1.5")
public @interface MarkerAnnotation {
}
