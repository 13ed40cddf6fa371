/*
 * Callback implemented by the SDK user, handed each event as one JSON string.
 */
package unnamed;

/**
 * Receives every SDK event as JSON {"cmd": N, "state": 0, "data": {...}}.
 */
public interface DeviceDataListener {
    void onDeviceDataEvent(String json);
}
