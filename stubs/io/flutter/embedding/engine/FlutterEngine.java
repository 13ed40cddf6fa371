package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import unnamed.FlutterEnginePlugin;

/**
 * Stand-in for Flutter's FlutterEngine: its executor (o()) with the in-process messenger, and its
 * plugin registry. No Dart VM runs; whoever plays Dart talks to the messenger. h() destroys it.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterEnginePlugin.Binding(context.getApplicationContext(), dartExecutor.messenger()));
    }

    public DartExecutor o() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void h() {
        plugins.removeAll();
        dartExecutor.messenger().clear();
    }
}
