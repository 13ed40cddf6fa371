package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Flutter's plugin registry: the plugins an engine holds, in the order added. */
public final class PluginRegistry {
    private final List<Object> plugins = new ArrayList<>();

    public void add(Object plugin) {
        plugins.add(plugin);
    }

    public void removeAll() {
        plugins.clear();
    }
}
