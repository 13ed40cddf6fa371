package unnamed;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for Flutter's FlutterPlugin and ActivityAware: the engine's registry attaches a plugin
 * to the engine when it is added, and the activity attaches and detaches it.
 */
public interface FlutterEnginePlugin {
    void onAttachedToEngine(Binding binding);

    void onDetachedFromEngine(Binding binding);

    void onAttachedToActivity(ActivityBindingHandle binding);

    /**
     * Unlike Flutter, nothing here calls the two config-change methods; the registry only attaches
     * and detaches.
     */
    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityBindingHandle binding);

    void onDetachedFromActivity();

    /** Stand-in for FlutterPlugin.FlutterPluginBinding: the application context and the messenger. */
    final class Binding {
        private final Context context;
        private final BinaryMessenger messenger;

        public Binding(Context context, BinaryMessenger messenger) {
            this.context = context;
            this.messenger = messenger;
        }

        public Context getContext() {
            return context;
        }

        public BinaryMessenger getMessenger() {
            return messenger;
        }
    }
}
