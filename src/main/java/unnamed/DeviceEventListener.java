/*
 * Callback that is handed each raw notification from the device as bytes.
 */
package unnamed;

/** Receives the device's notifications. */
public interface DeviceEventListener {
    void onNotify(byte[] data);
}
