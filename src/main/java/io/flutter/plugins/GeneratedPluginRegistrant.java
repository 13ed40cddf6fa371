/*
 * registerWith adds a newly created ShengyunRecorderPlugin to the given engine's plugin registry;
 * it is the only plugin this registrant adds.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

import unnamed.ShengyunRecorderPlugin;

/** The app's generated plugin registrant: adds the app's plugins to the engine's registry. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ShengyunRecorderPlugin());
    }
}
