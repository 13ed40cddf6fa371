/*
 * Adapts BleManager scan events to the DeviceScanCallback held by a BleDeviceManager. Each record
 * is filtered by serial number and local name through findOrAddDevice, and only non-null matches
 * go on.
 */
package unnamed;

import com.pelbedex.ble.data.BleDevice;
import com.pelbedex.ble.data.PelbeDexBleDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * Passes each scanned record through BleDeviceManager.findOrAddDevice with this scan's filter and
 * hands each match to the manager's callback once per key.
 */
public class FilteringScanCallback implements BleManager.ScanListener {
    private final BleDeviceManager manager;
    private final String serialNumber;
    private final String localName;
    /**
     * Keys already reported by this instance; a new instance is needed before the same devices are
     * reported again.
     */
    private final Set<String> found = new HashSet<>();

    public FilteringScanCallback(BleDeviceManager manager, String serialNumber, String localName) {
        this.manager = manager;
        this.serialNumber = serialNumber;
        this.localName = localName;
    }

    @Override
    public void onScanning(BleDevice device) {
        PelbeDexBleDevice match = BleDeviceManager.findOrAddDevice(manager, device, serialNumber, localName);
        // Set.add returns false for a key already present, so a device is reported once however
        // many advertisements arrive. The null check runs first, so non-matches never enter the
        // set.
        if (match != null && found.add(match.getKey())) {
            manager.callback.onDeviceFound(match);
        }
    }

    @Override
    public void onScanFinished() {
        manager.callback.onScanFinished();
    }
}
