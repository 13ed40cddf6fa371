/*
 * Provides an Observer base that keeps the first Disposable handed to onSubscribe, runs the
 * onStart hook once that Disposable is accepted, and lets dispose() cancel it. Subclasses supply
 * onNext, onError and onComplete.
 */
package unnamed;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.EndConsumerHelper;

public abstract class DisposableObserverBase<T> implements Observer<T> {

    public Disposable upstream;

    public void onStart() {
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // Only the first upstream is accepted
        if (EndConsumerHelper.validate(upstream, d, getClass())) {
            upstream = d;
            onStart();
        }
    }

    public final void dispose() {
        Disposable upstream = this.upstream;
        // The field is swapped to the DISPOSED marker before the old Disposable is disposed.
        // dispose must follow onSubscribe, because a null upstream is dereferenced.
        this.upstream = DisposableHelper.DISPOSED;
        upstream.dispose();
    }
}
