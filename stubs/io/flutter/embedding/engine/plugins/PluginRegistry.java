package io.flutter.embedding.engine.plugins;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityBindingHandle;
import unnamed.FlutterEnginePlugin;

/**
 * Stand-in for Flutter's plugin registry: the plugins an engine holds, in the order added. Adding
 * one attaches it to the engine; the activity attaches and detaches them; removeAll detaches them
 * from the engine.
 */
public final class PluginRegistry {
    private final List<Object> plugins = new ArrayList<>();
    private final FlutterEnginePlugin.Binding binding;

    public PluginRegistry(FlutterEnginePlugin.Binding binding) {
        this.binding = binding;
    }

    /**
     * Unlike Flutter's, a second plugin of the same class is added again, and a plugin added after
     * attachToActivity is not attached to that activity.
     */
    public void add(Object plugin) {
        plugins.add(plugin);
        if (plugin instanceof FlutterEnginePlugin) {
            ((FlutterEnginePlugin) plugin).onAttachedToEngine(binding);
        }
    }

    public void attachToActivity(Activity activity) {
        for (Object plugin : plugins) {
            if (plugin instanceof FlutterEnginePlugin) {
                ((FlutterEnginePlugin) plugin).onAttachedToActivity(new ActivityBindingHandle(activity));
            }
        }
    }

    public void detachFromActivity() {
        for (Object plugin : plugins) {
            if (plugin instanceof FlutterEnginePlugin) {
                ((FlutterEnginePlugin) plugin).onDetachedFromActivity();
            }
        }
    }

    public void removeAll() {
        for (Object plugin : plugins) {
            if (plugin instanceof FlutterEnginePlugin) {
                ((FlutterEnginePlugin) plugin).onDetachedFromEngine(binding);
            }
        }
        plugins.clear();
    }
}
