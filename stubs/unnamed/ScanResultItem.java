// Stand-in for the reactive BLE library's scan result (RxAndroidBle's ScanResult): the device
// handle and the platform's scan record.
package unnamed;

import android.bluetooth.le.ScanRecord;

public class ScanResultItem {
    private final BluetoothDeviceHandle device;
    private final ScanRecord scanRecord;
    /**
     * This stub uses the signal strength only in toString, while the library's scan result also
     * returns it from getRssi.
     */
    private final int rssi;

    public ScanResultItem(BluetoothDeviceHandle device, ScanRecord scanRecord, int rssi) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
    }

    public BluetoothDeviceHandle getDevice() {
        return device;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    @Override
    public String toString() {
        return "ScanResultItem{" + device.getMacAddress() + ", rssi=" + rssi + "}";
    }
}
