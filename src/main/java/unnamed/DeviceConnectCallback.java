/*
 * DeviceConnection reports success when the link comes up, and failure once retries or the connect
 * timeout run out. It calls onDisconnected only for a link that was up.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;

import com.pelbedex.ble.data.PelbeDexBleDevice;

/** How a connection attempt ends, and when an established link drops. */
public interface DeviceConnectCallback {
    void onConnectSuccess(PelbeDexBleDevice device, BluetoothGatt gatt);

    void onConnectFail(PelbeDexBleDevice device, int status);

    void onDisconnected(PelbeDexBleDevice device);
}
