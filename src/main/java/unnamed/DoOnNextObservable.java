/*
 * Wraps a Publisher so that a consumer runs on each item after that item has been passed
 * downstream. The wrapper subscriber chosen, conditional or plain, matches the kind of subscriber
 * received. Both wrappers support operator fusion: when the upstream is fused, the consumer runs
 * inside poll() as the downstream drains items, and in normal mode it runs in onNext or tryOnNext
 * right after delivery. An exception from the consumer goes through fail, which cancels the
 * upstream and signals onError downstream.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.Nullable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.subscribers.BasicFuseableConditionalSubscriber;
import io.reactivex.rxjava3.internal.subscribers.BasicFuseableSubscriber;
import io.reactivex.rxjava3.operators.ConditionalSubscriber;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public final class DoOnNextObservable<T> extends AbstractOperator<T, T> {
    public final Consumer<? super T> onAfterNext;

    public DoOnNextObservable(Publisher<T> source, Consumer<? super T> onAfterNext) {
        super(source);
        this.onAfterNext=onAfterNext;
    }
    public static final class DoOnNextSubscriber<T> extends BasicFuseableSubscriber<T, T> {
        public final Consumer<? super T> onAfterNext;
        public DoOnNextSubscriber(Subscriber<? super T> actual, Consumer<? super T> onAfterNext) {
            super(actual);
            this.onAfterNext = onAfterNext;
        }
        @Override
        public int requestFusion(int requestedMode) {
            // Passes the fusion request to the upstream queue but refuses it when the downstream
            // asks for a thread boundary, because the consumer runs inside poll and would
            // otherwise move to the draining thread.
            return transitiveBoundaryFusion(requestedMode);
        }
        @Override
        public void onNext(T t) {
            var d=done;
            // Items that arrive after a terminal signal are dropped, and the consumer is not
            // called for them.
            if (d) {
                return;
            }
            downstream.onNext(t);

            // In fused mode the callback runs from poll() instead
            if (sourceMode == NONE) {
                try {
                    onAfterNext.accept(t);
                } catch (Throwable e) {
                    fail(e);
                }
            }
        }
        @Nullable
        @Override
        public T poll() throws Throwable {
            // The downstream pulls items here when fused; the consumer runs once for each non-null
            // item, and any exception it throws leaves poll to the draining downstream.
            T v = qs.poll();
            if (v != null) {
                onAfterNext.accept(v);
            }
            return v;
        }
    }

    @Override
    public void subscribeActual(Subscriber<? super T> observer) {
        // Conditional downstreams get the conditional wrapper, so tryOnNext can report per-item
        // acceptance upstream.
        boolean b=observer instanceof ConditionalSubscriber;
        if(b){
            ConditionalSubscriber<? super T> consumer=(ConditionalSubscriber<? super T>)observer;
            var onAfterNext=this.onAfterNext;
            source.subscribe(new DoOnNextConditionalSubscriber<>(consumer, onAfterNext));
        }else{
            var onAfterNext=this.onAfterNext;
            source.subscribe(new DoOnNextSubscriber<>(observer, onAfterNext));
        }
    }

    public static final class DoOnNextConditionalSubscriber<T> extends BasicFuseableConditionalSubscriber<T, T> {
        public final Consumer<? super T> onAfterNext;
        public DoOnNextConditionalSubscriber(ConditionalSubscriber<? super T> actual, Consumer<? super T> onAfterNext) {
            super(actual);
            this.onAfterNext = onAfterNext;
        }
        @Override
        public int requestFusion(int requestedMode) {
            return transitiveBoundaryFusion(requestedMode);
        }
        @Override
        public boolean tryOnNext(T t) {
            // The consumer runs whether or not the item was accepted, and the downstream's answer
            // is returned unchanged so the upstream can decide whether to request a replacement.
            boolean accepted=downstream.tryOnNext(t);
            try {
                var onAfterNext=this.onAfterNext;
                onAfterNext.accept(t);
            } catch (Throwable e) {
                fail(e);
            }
            return accepted;
        }
        @Override
        public void onNext(T t) {
            downstream.onNext(t);
            // In fused mode the callback runs from poll() instead
            if (sourceMode == NONE) {
                try {
                    var onAfterNext=this.onAfterNext;
                    onAfterNext.accept(t);
                } catch (Throwable e) {
                    fail(e);
                }
            }
        }
        @Nullable
        @Override
        public T poll() throws Throwable {
            T v = qs.poll();
            if (v != null) {
                onAfterNext.accept(v);
            }
            return v;
        }
    }
}
