package unnamed;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for Flutter's MethodChannel: a named channel on the in-process messenger. */
public final class MethodChannelWrapper {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannelWrapper(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallListener handler) {
        messenger.setPlatformHandler(name, handler);
    }

    public void setMethodCallListener(MethodCallListener listener) {
        setMethodCallHandler(listener);
    }

    public void invokeMethod(String method, Object arguments) {
        // Dart's handler runs at once on this thread; Flutter delivers the call asynchronously.
        messenger.sendToDart(name, new MethodCallArgs(method, arguments));
    }

    public interface MethodCallListener {
        void onMethodCall(MethodCallArgs call, MethodReply result);
    }

    public interface MethodReply {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
