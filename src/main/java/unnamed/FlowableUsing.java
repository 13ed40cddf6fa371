package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acquires one resource per subscriber and builds the source from it. The resource is disposed at
 * most once, on termination or on cancellation.
 */
public final class FlowableUsing<T, D> extends g42<T> {

    public final e07<? extends D> resource;
    public final op2<? super D, ? extends dt5<? extends T>> source;
    public final ft0<? super D> disposer;
    public final boolean eager;
    public FlowableUsing(e07<? extends D> resourceSupplier, op2<? super D, ? extends dt5<? extends T>> sourceSupplier, ft0<? super D> resourceDisposer, boolean eager) {
        this.resource = resourceSupplier;
        this.source = sourceSupplier;
        this.disposer = resourceDisposer;
        this.eager = eager;
    }
    @Override
    public void Z6(az6<? super T> s) {
        D res;

        try {
            res = resource.get();
        } catch (Throwable ex) {
            ap1.b(ex);
            cm1.b(ex, s);
            return;
        }
        dt5<? extends T> p;

        try {
            p = Objects.requireNonNull(source.apply(res), "The sourceSupplier returned a null Publisher");
        } catch (Throwable ex) {
            ap1.b(ex);

            // If building the source fails, the resource is disposed at once. When disposal also
            // fails, both errors reach the subscriber together.
            try {
                disposer.accept(res);
            } catch (Throwable exc) {
                ap1.b(exc);
                cm1.b(new CompositeException(ex, exc), s);
                return;
            }
            cm1.b(ex, s);
            return;
        }

        p.h(new UsingSubscriber<>(s, res, disposer, eager));
    }

    /**
     * The inherited boolean records disposal. compareAndSet(false, true) lets only the first of
     * terminate or cancel run the disposer.
     */
    public static final class UsingSubscriber<T, D> extends AtomicBoolean implements ff2<T>, kz6 {

        private static final long serialVersionUID = 5904473792286235046L;
        public final az6<? super T> actual;
        public final D resource;
        public final ft0<? super D> disposer;
        public final boolean eager;
        public kz6 s;
        public UsingSubscriber(az6<? super T> actual, D resource, ft0<? super D> disposer, boolean eager) {
            this.actual = actual;
            this.resource = resource;
            this.disposer = disposer;
            this.eager = eager;
        }
        @Override
        public void i(kz6 s) {
            if (rz6.m(this.s, s)) {
                this.s = s;

                actual.i(this);
            }
        }
        @Override
        public void onNext(T t) {
            actual.onNext(t);
        }
        @Override
        public void onError(Throwable t) {
            // Eager mode disposes before signalling downstream. A disposal failure is added to the
            // original error.
            if (eager) {
                Throwable ex = null;
                if (compareAndSet(false, true)) {
                    try {
                        disposer.accept(resource);
                    } catch (Throwable exc) {
                        ap1.b(exc);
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
                // A disposal failure turns completion into an error, so onComplete is then never
                // sent.
                if (compareAndSet(false, true)) {
                    try {
                        disposer.accept(resource);
                    } catch (Throwable exc) {
                        ap1.b(exc);
                        actual.onError(exc);
                        return;
                    }
                }
                actual.onComplete();
            } else {
                actual.onComplete();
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
                    ap1.b(ex);
                    c76.a0(ex);
                }
            }
        }
        @Override
        public void cancel() {
            // Eager mode releases the resource before cancelling upstream. Non-eager mode cancels
            // upstream first.
            if (eager) {
                disposeResource();
                s.cancel();
                s = rz6.CANCELLED;
            } else {
                s.cancel();
                s = rz6.CANCELLED;
                disposeResource();
            }
        }
    }
}
