package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** The app's generated plugin registrant: adds the app's plugins to the engine's registry. */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        // The recorder plugin is added here when it joins the build.
    }
}
