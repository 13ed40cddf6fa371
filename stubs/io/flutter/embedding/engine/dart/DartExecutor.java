package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;

import unnamed.DartRunner;

/**
 * Stand-in for Flutter's DartExecutor: holds the engine's messenger and records the entrypoint it
 * was asked to run. There is no Dart VM; a test or example plays Dart through the messenger.
 */
public final class DartExecutor {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private String entrypointFunction;

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    /**
     * The arguments list is ignored, unlike Flutter's, which passes it to the Dart entrypoint.
     */
    public void runEntrypoint(DartRunner.Entrypoint entrypoint, List<String> arguments) {
        // Like Flutter's, a second run on the same executor is ignored.
        if (entrypointFunction == null) {
            entrypointFunction = entrypoint.function;
        }
    }

    public boolean isExecutingDart() {
        return entrypointFunction != null;
    }
}
