package unnamed;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** Stand-in for Flutter's FlutterInjector: the process-wide holder of the Flutter loader. */
public final class EngineInjector {
    /**
     * Fixed: there is no setInstance to replace it.
     */
    private static final EngineInjector INSTANCE = new EngineInjector();
    private final FlutterLoader flutterLoader = new FlutterLoader();

    private EngineInjector() {
    }

    public static EngineInjector instance() {
        return INSTANCE;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }
}
