/*
 * Keeps the upstream Publisher of a Flowable operator in a final field. The constructor throws
 * NullPointerException with the message "source is null" when given null.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import org.reactivestreams.Publisher;

import java.util.Objects;

/**
 * Base of an operator that wraps an upstream Publisher (RxJava's own base for this is
 * package-private).
 */
public abstract class AbstractOperator<T, R> extends Flowable<R> {
    protected final Publisher<T> source;

    protected AbstractOperator(Publisher<T> source) {
        this.source = Objects.requireNonNull(source, "source is null");
    }
}
