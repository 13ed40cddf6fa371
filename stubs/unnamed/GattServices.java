// Stand-in for the reactive BLE library's discovered services (RxAndroidBle's RxBleDeviceServices).
package unnamed;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public class GattServices {
    /**
     * Only the list; no lookup by UUID.
     */
    private final List<BluetoothGattService> services;

    public GattServices(List<BluetoothGattService> services) {
        this.services = services;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }
}
