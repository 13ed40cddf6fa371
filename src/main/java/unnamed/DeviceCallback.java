/*
 * DeviceConnection calls these from its GATT callbacks, and calls onWrite once for every packet
 * that ends, whatever its status.
 */
package unnamed;

/** What a connection reports: written packets, reads, RSSI and MTU. */
public interface DeviceCallback {
    void onWrite(byte[] data, int status);

    void onRead(byte[] data, int status);

    void onRssi(int rssi);

    void onMtuChanged(int mtu);
}
