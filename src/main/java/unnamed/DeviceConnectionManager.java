/*
 * Keeps one DeviceConnection per MAC in a HashMap; createConnection reuses or creates the entry
 * and then sets its callback, while getConnection only looks up and returns null for a MAC never
 * created.
 */
package unnamed;

import com.pelbedex.ble.data.PelbeDexBleDevice;

import java.util.HashMap;
import java.util.Map;

/** Holds one DeviceConnection per device, found by the device's MAC. */
public class DeviceConnectionManager {
    private final Map<String, DeviceConnection> connections = new HashMap<>();

    public DeviceConnection createConnection(PelbeDexBleDevice bleDevice, DeviceCallback callback) {
        DeviceConnection conn = connections.get(bleDevice.getMac());
        if (conn == null) {
            conn = new DeviceConnection();
            connections.put(bleDevice.getMac(), conn);
        }
        // A second createConnection for the same MAC replaces the earlier callback on the shared
        // connection.
        conn.callback = callback;
        return conn;
    }

    public DeviceConnection getConnection(PelbeDexBleDevice bleDevice) {
        return connections.get(bleDevice.getMac());
    }
}
