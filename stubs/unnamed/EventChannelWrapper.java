package unnamed;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for Flutter's EventChannel: like Flutter's, Dart starts and stops the stream with the
 * methods "listen" and "cancel" on the channel, and each event reaches Dart's handler for the
 * channel as a call "success" whose arguments are the event.
 */
public final class EventChannelWrapper {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannelWrapper(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(EventStreamHandler handler) {
        messenger.setPlatformHandler(name, handler == null ? null : (call, reply) -> {
            if ("listen".equals(call.method)) {
                // A second listen doesn't cancel the first, and the sink has no error or
                // end-of-stream; Flutter's EventChannel does both.
                handler.onListen(call.arguments,
                        event -> messenger.sendToDart(name, new MethodCallArgs("success", event)));
                reply.success(null);
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
                reply.success(null);
            } else {
                reply.notImplemented();
            }
        });
    }

    public interface EventStreamHandler {
        void onListen(Object arguments, EventSinkHandle events);

        void onCancel(Object arguments);
    }

    public interface EventSinkHandle {
        void success(Object event);
    }
}
