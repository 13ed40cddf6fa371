/*
 * Verifies FlowableUsing. For each subscriber it creates a resource, builds a source from it and
 * disposes the resource exactly once: before the terminal event in eager mode, after it otherwise.
 * Failures from both the source supplier and the disposer are combined into a CompositeException.
 * A disposer failure after eager completion becomes the error. After non-eager completion it goes
 * to RxJavaPlugins instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subscribers.TestSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class FlowableUsingTest {
    /**
     * Records source completion, disposal and downstream completion in the order they happen, so
     * the tests can assert sequencing.
     */
    private final List<String> log = new ArrayList<>();

    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    /**
     * The counter belongs to one FlowableUsing instance, so successive subscribers to it get res1,
     * res2 and so on, and each log entry names the resource involved.
     */
    private FlowableUsing<Integer, String> using(Flowable<Integer> source, boolean eager) {
        AtomicInteger count = new AtomicInteger();
        return new FlowableUsing<>(() -> "res" + count.incrementAndGet(),
                r -> source.doOnComplete(() -> log.add("source done " + r)),
                r -> log.add("dispose " + r), eager);
    }

    @Test
    public void eachSubscriberGetsItsOwnResourceDisposedOnce() {
        FlowableUsing<Integer, String> flowable = using(Flowable.just(1, 2), false);
        flowable.test().assertResult(1, 2);
        flowable.test().assertResult(1, 2);
        // Two subscriptions to one instance yield two distinct resources, each disposed once after
        // its own source completes.
        assertEquals(Arrays.asList("source done res1", "dispose res1", "source done res2", "dispose res2"), log);
    }

    @Test
    public void eagerDisposesBeforeCompletionAndNonEagerAfter() {
        TestSubscriber<Integer> eager = using(Flowable.just(1), true)
                .doOnComplete(() -> log.add("complete")).test();
        eager.assertResult(1);
        // In eager mode disposal falls between source completion and downstream onComplete; in
        // non-eager mode, below, it comes after onComplete.
        assertEquals(Arrays.asList("source done res1", "dispose res1", "complete"), log);
        log.clear();
        using(Flowable.just(1), false).doOnComplete(() -> log.add("complete")).test();
        assertEquals(Arrays.asList("source done res1", "complete", "dispose res1"), log);
    }

    @Test
    public void cancelDisposesOnce() {
        // never() never terminates, so only cancel can trigger disposal, and the second cancel
        // must not dispose again.
        TestSubscriber<Integer> ts = using(Flowable.never(), true).test();
        ts.cancel();
        ts.cancel();
        assertEquals(Arrays.asList("dispose res1"), log);
    }

    @Test
    public void failingSourceSupplierDisposesAndReportsBothErrors() {
        IllegalStateException sourceError = new IllegalStateException("source");
        IllegalArgumentException disposeError = new IllegalArgumentException("dispose");
        // The resource already exists when the source supplier throws, so it is still disposed,
        // and the supplier's error reaches the subscriber.
        new FlowableUsing<Integer, String>(() -> "r", r -> { throw sourceError; }, r -> log.add("dispose " + r), false)
                .test().assertFailure(IllegalStateException.class);
        assertEquals(Arrays.asList("dispose r"), log);

        TestSubscriber<Integer> ts = new FlowableUsing<Integer, String>(() -> "r", r -> { throw sourceError; },
                r -> { throw disposeError; }, false).test();
        // When the disposer also throws, both errors arrive in one CompositeException, the
        // supplier's first and the disposer's second.
        ts.assertError(e -> e instanceof CompositeException
                && ((CompositeException) e).getExceptions().equals(Arrays.asList(sourceError, disposeError)));
    }

    @Test
    public void failingDisposerTurnsEagerCompletionIntoErrorAndGoesToPluginsOtherwise() {
        IllegalArgumentException disposeError = new IllegalArgumentException("dispose");
        // Eager with a failing disposer: item 1 is delivered, then the disposer's error replaces
        // completion.
        new FlowableUsing<Integer, String>(() -> "r", r -> Flowable.just(1), r -> { throw disposeError; }, true)
                .test().assertFailure(IllegalArgumentException.class, 1);

        List<Throwable> undeliverable = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undeliverable::add);
        // Non-eager: the subscriber has already completed, so the disposer's error cannot reach it
        // and goes to the plugin handler as the same instance.
        new FlowableUsing<Integer, String>(() -> "r", r -> Flowable.just(1), r -> { throw disposeError; }, false)
                .test().assertResult(1);
        assertEquals(1, undeliverable.size());
        assertSame(disposeError, undeliverable.get(0));
    }

    @Test
    public void eagerErrorCarriesDisposerFailure() {
        IllegalStateException sourceError = new IllegalStateException("source");
        IllegalArgumentException disposeError = new IllegalArgumentException("dispose");
        // An eager source error and a throwing disposer are combined, so the subscriber sees a
        // CompositeException rather than either error alone.
        new FlowableUsing<Integer, String>(() -> "r", r -> Flowable.<Integer>error(sourceError),
                r -> { throw disposeError; }, true).test().assertError(CompositeException.class);
    }
}
