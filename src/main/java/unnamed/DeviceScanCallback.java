/*
 * Implemented by the caller; FilteringScanCallback invokes it through the BleDeviceManager's
 * callback field while a scan runs.
 */
package unnamed;

import com.pelbedex.ble.data.PelbeDexBleDevice;

/** What a scan of BleDeviceManager reports: each matching device once, then the scan's end. */
public interface DeviceScanCallback {
    void onDeviceFound(PelbeDexBleDevice device);

    void onScanFinished();
}
