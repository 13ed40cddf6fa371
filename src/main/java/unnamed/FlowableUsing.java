/*
 * Emits the items of a Publisher built from a per-subscriber resource, and hands that resource to
 * a disposer when the stream ends or is cancelled. subscribeActual gets the resource, builds the
 * source from it and subscribes a UsingSubscriber, which passes items and requests through
 * unchanged. The AtomicBoolean state of UsingSubscriber makes the disposer run at most once across
 * error, completion and cancel. With eager set, disposal happens before the terminal signal
 * reaches the subscriber and before upstream is cancelled; otherwise it happens after.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.subscriptions.EmptySubscription;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FlowableUsing<T, D> extends Flowable<T> {

    public final Supplier<? extends D> resourceSupplier;
    public final Function<? super D, ? extends Publisher<? extends T>> sourceSupplier;
    public final Consumer<? super D> disposer;
    public final boolean eager;
    public FlowableUsing(Supplier<? extends D> resourceSupplier, Function<? super D, ? extends Publisher<? extends T>> sourceSupplier, Consumer<? super D> resourceDisposer, boolean eager) {
        this.resourceSupplier = resourceSupplier;
        this.sourceSupplier = sourceSupplier;
        this.disposer = resourceDisposer;
        this.eager = eager;
    }
    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        D res;

        try {
            // Runs once per subscription, so each subscriber gets its own resource; if it throws,
            // there is nothing to dispose and the subscriber gets only the error.
            res = resourceSupplier.get();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptySubscription.error(ex, s);
            return;
        }
        Publisher<? extends T> p;

        try {
            p = Objects.requireNonNull(sourceSupplier.apply(res), "The sourceSupplier returned a null Publisher");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);

            // The resource exists but no source will use it, so it is disposed here; if that also
            // fails, both errors reach the subscriber in one CompositeException.
            try {
                disposer.accept(res);
            } catch (Throwable exc) {
                Exceptions.throwIfFatal(exc);
                EmptySubscription.error(new CompositeException(ex, exc), s);
                return;
            }
            EmptySubscription.error(ex, s);
            return;
        }

        p.subscribe(new UsingSubscriber<>(s, res, disposer, eager));
    }

    /**
     * The boolean value is the disposed flag, false until the first compareAndSet(false, true)
     * wins, and the disposer runs only on that winning path.
     */
    public static final class UsingSubscriber<T, D> extends AtomicBoolean implements FlowableSubscriber<T>, Subscription {

        private static final long serialVersionUID = 5904473792286235046L;
        public final Subscriber<? super T> actual;
        public final D resource;
        public final Consumer<? super D> disposer;
        public final boolean eager;
        public Subscription s;
        public UsingSubscriber(Subscriber<? super T> actual, D resource, Consumer<? super D> disposer, boolean eager) {
            this.actual = actual;
            this.resource = resource;
            this.disposer = disposer;
            this.eager = eager;
        }
        @Override
        public void onSubscribe(Subscription s) {
            // validate rejects a second subscription, so s is set once and downstream gets this
            // object as its Subscription.
            if (SubscriptionHelper.validate(this.s, s)) {
                this.s = s;

                actual.onSubscribe(this);
            }
        }
        @Override
        public void onNext(T t) {
            actual.onNext(t);
        }
        @Override
        public void onError(Throwable t) {
            if (eager) {
                Throwable ex = null;
                // A prior cancel may already have disposed the resource; then the original error
                // passes on alone.
                if (compareAndSet(false, true)) {
                    try {
                        disposer.accept(resource);
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        ex = exc;
                    }
                }
                if (ex != null) {
                    actual.onError(new CompositeException(t, ex));
                } else {
                    actual.onError(t);
                }
            } else {
                actual.onError(t);
                disposeResource();
            }
        }

        @Override
        public void onComplete() {
            if (eager) {
                if (compareAndSet(false, true)) {
                    try {
                        disposer.accept(resource);
                    } catch (Throwable exc) {
                        Exceptions.throwIfFatal(exc);
                        // A failed eager disposal replaces completion with its error, so the
                        // subscriber gets onError and never onComplete.
                        actual.onError(exc);
                        return;
                    }
                }
                actual.onComplete();
            } else {
                actual.onComplete();
                // Downstream is told first, so a disposer failure here can no longer reach it and
                // goes to RxJavaPlugins.onError.
                disposeResource();
            }
        }

        @Override
        public void request(long n) {
            s.request(n);
        }
        public void disposeResource() {
            if (compareAndSet(false, true)) {
                try {
                    disposer.accept(resource);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }
        @Override
        public void cancel() {
            // Eager cancel disposes before cancelling upstream; the other branch cancels upstream
            // first and releases the resource after.
            if (eager) {
                disposeResource();
                s.cancel();
                s = SubscriptionHelper.CANCELLED;
            } else {
                s.cancel();
                s = SubscriptionHelper.CANCELLED;
                disposeResource();
            }
        }
    }
}
