/*
 * Checks the subscription contract of DisposableObserverBase. It keeps the first upstream
 * Disposable and runs onStart once. A later Disposable is disposed at once, and a
 * ProtocolViolationException is sent to the RxJavaPlugins error handler. Disposing the observer
 * then disposes the kept upstream.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.ProtocolViolationException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DisposableObserverBaseTest {
    /**
     * Counts onStart calls from the anonymous subclass, the only callback with a body.
     */
    private int starts;

    private final DisposableObserverBase<Integer> observer = new DisposableObserverBase<Integer>() {
        @Override
        public void onStart() {
            starts++;
        }

        @Override
        public void onNext(Integer integer) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * The plugin error handler is global static state, so it is reset to keep the handler set here
     * from affecting other tests.
     */
    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    @Test
    public void acceptsOneUpstreamStartsOnceAndDisposesIt() {
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        Disposable first = Disposable.empty();
        Disposable second = Disposable.empty();

        observer.onSubscribe(first);
        // A second onSubscribe breaks the protocol: the newcomer is disposed rather than replacing
        // the first, which stays live until dispose.
        observer.onSubscribe(second);

        assertEquals(1, starts);
        assertTrue(second.isDisposed());
        assertTrue(errors.get(0) instanceof ProtocolViolationException);
        assertFalse(first.isDisposed());
        observer.dispose();
        assertTrue(first.isDisposed());
    }
}
