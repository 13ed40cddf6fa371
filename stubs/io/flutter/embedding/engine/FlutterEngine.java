package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import unnamed.FlutterEnginePlugin;

/**
 * Stand-in for Flutter's FlutterEngine: its executor with the in-process messenger, and its
 * plugin registry. No Dart VM runs; whoever plays Dart talks to the messenger.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    /**
     * Unlike Flutter's, this constructor neither initializes the FlutterLoader nor auto-registers
     * generated plugins.
     */
    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterEnginePlugin.Binding(context.getApplicationContext(), dartExecutor.getBinaryMessenger()));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
        dartExecutor.getBinaryMessenger().clear();
    }
}
