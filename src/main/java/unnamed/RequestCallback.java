/*
 * Receives text from WifiClient, each message prefixed "wifi: " and carrying the IOException's
 * message.
 */
package unnamed;

/**
 * Receives the Wi-Fi client's messages, such as a failed connection.
 */
public interface RequestCallback {
    void onMessage(String message);
}
