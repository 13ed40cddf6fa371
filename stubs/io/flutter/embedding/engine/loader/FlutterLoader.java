package io.flutter.embedding.engine.loader;

import android.content.Context;

/** Stand-in for Flutter's FlutterLoader: nothing to load, only the order of its two steps. */
public final class FlutterLoader {
    private boolean started;
    private boolean initialized;

    public boolean initialized() {
        return initialized;
    }

    /**
     * Only marks the start; Flutter's also loads the engine's native library here.
     */
    public void startInitialization(Context applicationContext) {
        started = true;
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (!started) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
        initialized = true;
    }
}
