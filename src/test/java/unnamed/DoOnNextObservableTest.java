/*
 * Pins down when DoOnNextObservable runs its callback relative to delivery. Without fusion, the
 * callback runs after downstream onNext for each item. Under synchronous fusion it runs inside
 * poll, before the value is returned. With a conditional downstream such as filter, it runs for
 * every item, accepted or not. A throwing callback cancels upstream and fails downstream right
 * after the item that triggered it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.operators.QueueFuseable;
import io.reactivex.rxjava3.operators.QueueSubscription;
import io.reactivex.rxjava3.subscribers.TestSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.reactivestreams.Subscription;

public class DoOnNextObservableTest {
    /**
     * Ordered record of callback and consumer events; JUnit creates a fresh instance, and so a
     * fresh list, for each test.
     */
    private final List<String> log = new ArrayList<>();

    @Test
    public void callbackRunsAfterEachItemReachesDownstream() {
        new DoOnNextObservable<>(Flowable.range(1, 2), v -> log.add("after " + v))
                .subscribe(v -> log.add("next " + v));
        assertEquals(Arrays.asList("next 1", "after 1", "next 2", "after 2"), log);
    }

    @Test
    public void fusedConsumerRunsCallbackFromPoll() {
        new DoOnNextObservable<>(Flowable.range(1, 2), v -> log.add("after " + v))
                .subscribe(new FlowableSubscriber<Integer>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        @SuppressWarnings("unchecked")
                        QueueSubscription<Integer> qs = (QueueSubscription<Integer>) s;
                        // The range source supports synchronous fusion, so a SYNC request must be
                        // granted; the subscriber then drains by poll without calling request, and
                        // onNext is not used.
                        assertEquals(QueueFuseable.SYNC, qs.requestFusion(QueueFuseable.SYNC));
                        try {
                            // A null from poll marks the end of the source and ends the loop; poll
                            // can throw, hence the wrapping.
                            for (Integer v = qs.poll(); v != null; v = qs.poll()) {
                                log.add("poll " + v);
                            }
                        } catch (Throwable e) {
                            throw new AssertionError(e);
                        }
                    }

                    @Override
                    public void onNext(Integer t) {
                        log.add("next " + t);
                    }

                    @Override
                    public void onError(Throwable t) {
                        log.add("error");
                    }

                    @Override
                    public void onComplete() {
                        log.add("complete");
                    }
                });
        // "after" comes before "poll" for each value because the callback runs inside poll before
        // the value is handed back. There is no "complete" entry, since the drain loop finds the
        // end through a null poll.
        assertEquals(Arrays.asList("after 1", "poll 1", "after 2", "poll 2"), log);
    }

    @Test
    public void conditionalDownstreamGetsCallbackForRejectedItemsToo() {
        // Through filter the callback still runs for the rejected odd values 1 and 3, not only for
        // the 2 and 4 that pass.
        TestSubscriber<Integer> ts = new DoOnNextObservable<>(Flowable.range(1, 4), v -> log.add("after " + v))
                .filter(v -> v % 2 == 0)
                .test();
        ts.assertResult(2, 4);
        assertEquals(Arrays.asList("after 1", "after 2", "after 3", "after 4"), log);
    }

    @Test
    public void failingCallbackCancelsUpstreamAndSignalsError() {
        IllegalStateException boom = new IllegalStateException("boom");
        new DoOnNextObservable<>(Flowable.range(1, 5), v -> {
            if (v == 2) {
                // Item 2 reaches downstream before the callback throws, so the failure shows 1 and
                // 2 then the error, and 3 to 5 never arrive.
                throw boom;
            }
        }).test().assertFailure(IllegalStateException.class, 1, 2);
    }
}
