package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.MethodCallArgs;
import unnamed.MethodChannelWrapper;

/**
 * Stand-in for Flutter's BinaryMessenger: in-process, keyed by channel name. The platform side
 * sets its handlers through MethodChannelWrapper; whoever plays Dart calls them with send or call
 * and receives what the platform invokes through setDartHandler.
 */
public final class BinaryMessenger {
    private final Map<String, MethodChannelWrapper.MethodCallListener> platformHandlers = new LinkedHashMap<>();
    private final Map<String, MethodChannelWrapper.MethodCallListener> dartHandlers = new HashMap<>();

    public void setPlatformHandler(String channel, MethodChannelWrapper.MethodCallListener handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** The channels the platform side serves, in the order they were set. */
    public Set<String> channels() {
        return platformHandlers.keySet();
    }

    public void setDartHandler(String channel, MethodChannelWrapper.MethodCallListener handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart calls the platform; like Flutter's, a channel nobody serves answers notImplemented. */
    public void send(String channel, MethodCallArgs call, MethodChannelWrapper.MethodReply reply) {
        MethodChannelWrapper.MethodCallListener handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            // The handler runs at once on the caller's thread with the call object itself, where
            // Flutter delivers encoded bytes on the platform thread.
            handler.onMethodCall(call, reply);
        }
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The Reply is returned as soon as the handler returns, unlike Dart's awaited result, so a
        // handler that answers later leaves replied false here.
        send(channel, new MethodCallArgs(method, arguments), reply);
        return reply;
    }

    /** The platform calls Dart; a call nobody listens for is dropped, as in Flutter. */
    public void sendToDart(String channel, MethodCallArgs call) {
        MethodChannelWrapper.MethodCallListener handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, new Reply());
        }
    }

    public void clear() {
        platformHandlers.clear();
        dartHandlers.clear();
    }

    /** A reply as Dart receives it; replied stays false until one of the three calls arrives. */
    public static final class Reply implements MethodChannelWrapper.MethodReply {
        public boolean replied;
        public boolean notImplemented;
        public Object result;
        public String errorCode;
        public String errorMessage;

        @Override
        public void success(Object result) {
            this.replied = true;
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.replied = true;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            this.replied = true;
            this.notImplemented = true;
        }
    }
}
