/*
 * There are only two states, so a Wi-Fi link is either connected or disconnected.
 */
package unnamed;

/**
 * State of the Wi-Fi link.
 */
public enum ConnectionState {
    CONNECTED, DISCONNECTED
}
