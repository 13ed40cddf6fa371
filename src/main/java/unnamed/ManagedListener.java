/*
 * Called by WifiClient on its connection thread, first with CONNECTED and then with DISCONNECTED.
 */
package unnamed;

/**
 * Told of each Wi-Fi link state; the client goes on only once the event is proceeded.
 */
public interface ManagedListener {
    void onStateEvent(ConnectionState connectionState, ListenerEvent evt);
}
