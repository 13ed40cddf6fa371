package unnamed;

public abstract class DisposableObserverBase<T> implements Observer<T> {

    public Disposable upstream;

    public void onStart() {
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // Only the first upstream is accepted
        if (SetOnceHelper.setOnce(upstream, d, getClass())) {
            upstream = d;
            // Runs only when setOnce accepts d.
            onStart();
        }
    }

    /**
     * Only valid after onSubscribe; until then upstream is null.
     */
    public final void dispose() {
        Disposable upstream = this.upstream;
        this.upstream = DisposableHelper.DISPOSED;
        upstream.dispose();
    }
}
