/*
 * Provides one shared manager for scanning, connecting and driving BLE devices, with callers
 * addressing each device by its device object. Scans store the caller's callback, set the
 * backend's scan rule and then start the scan. Scan results can be matched against a serial and
 * local name and cached in scannedDevices through findOrAddDevice. Per-device operations that need
 * a connection look it up in connectionManager, and release, writeDataList and setAutoConnect can
 * fall back to the connection stored by setAutoConnect(…, true). bleService and connectionManager
 * are assigned in init, so init must run before the other instance methods.
 */
package unnamed;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.text.TextUtils;

import com.pelbedex.ble.data.BleDevice;
import com.pelbedex.ble.data.PelbeDexBleDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BleDeviceManager {

    /**
     * Holds the shared instance; it is public and static, so any code can replace it, and
     * getInstance creates a new one only while the field is null.
     */
    public static BleDeviceManager mInstance;

    /**
     * Creates the instance on the first call and returns the same one afterwards; a new manager
     * has no bleService or connectionManager until init() is called on it.
     */
    public static BleDeviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new BleDeviceManager();
        }
        return mInstance;
    }

    public BleManager bleService;
    /**
     * Scan listener of the latest scan; startScan and startScanFiltered overwrite it before
     * scanning, so only the most recent caller's callback is kept.
     */
    public DeviceScanCallback callback;

    public DeviceConnectionManager connectionManager;

    /**
     * Used by release, writeDataList and setAutoConnect when the device has no connection of its
     * own; within this class it is assigned only in setAutoConnect with state true, and it can be
     * set back to null there.
     */
    public DeviceConnection fallbackConnection;

    /**
     * Grows only through findOrAddDevice, which adds a device only when no entry shares its key;
     * nothing in this class removes entries, and clearDevices leaves the list as it is.
     */
    public final ArrayList<PelbeDexBleDevice> scannedDevices = new ArrayList<>();

    public static String getVersion() {
        return "1.0.8";
    }

    public void writeData(PelbeDexBleDevice bleDevice, byte[] data, int timeOut, int priority) {
        // The lookup, log and return steps recur in the other connection methods; without a
        // connection the call only logs, and no error reaches the caller.
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.writeData(data, timeOut, priority);
    }

    public void disconnect(PelbeDexBleDevice bleDevice) {
        // Acts through the device's connection, unlike removeDevice, which asks bleService
        // directly.
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.disconnect();
    }

    public void startNotify(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.startNotify();
    }

    public void stopNotify(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.stopNotify();
    }

    public void readRssi(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.readRssi();
    }

    public void closeConnection(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.closeConnection();
    }

    public void requestMtu(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.requestMtu();
    }

    public void discoverServices(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.discoverServices();
    }

    public void requestConnectionPriority(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.requestConnectionPriority();
    }

    public void configure(PelbeDexBleDevice bleDevice, int mtu, int connectionPriority) {
        // Passes a timeout of 1 to setParams; mtu and priority go through unchanged, and the
        // device lookup happens in setParams.
        setParams(bleDevice, mtu, connectionPriority, 1);
    }

    public void setParams(PelbeDexBleDevice bleDevice, int mtu, int priority, int timeout) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setParams(mtu, priority, timeout);
    }

    /**
     * Starts a scan with the caller's timeout. The filter is fixed to serial "PelbeDex" with no
     * local-name check.
     */
    public void startScan(int timeout, DeviceScanCallback cb) {
        // A new builder is made on each call, and only its timeout is set here.
        BleScanRuleConfig.Builder settings =
                new BleScanRuleConfig.Builder()
                        .setScanTimeOut(timeout);
        callback = cb;

        // The settings are applied before scan() starts the scan, so this scan uses this timeout.
        bleService.initScanRule(settings.build());
        bleService.scan(new FilteringScanCallback(this, "PelbeDex", null));
    }

    public void startDefaultScan(DeviceScanCallback cb) {
        // Same as startScanFiltered with the fixed serial string, no local name and that method's
        // timeout of 10000.
        startScanFiltered("PelbeDex", null, cb);
    }

    /**
     * Unlike startScan, the timeout here is fixed at 10000, and the caller picks both filter
     * values passed to FilteringScanCallback.
     */
    public void startScanFiltered(String serialNumber, String localName, DeviceScanCallback cb) {
        BleScanRuleConfig.Builder settings =
                new BleScanRuleConfig.Builder()
                        .setScanTimeOut(10000);
        callback = cb;

        bleService.initScanRule(settings.build());
        bleService.scan(new FilteringScanCallback(this, serialNumber, localName));
    }

    // Returns the cached device with the same key, or parses the scanned one and caches it if it matches the filter.
    public static PelbeDexBleDevice findOrAddDevice(BleDeviceManager manager, final BleDevice bleDevice, final String serialNumber, final String localName) {
        PelbeDexBleDevice device;
        // Linear search by key; a cached device is returned without re-checking serialNumber or
        // localName, so it is returned even if this call's filter would reject it.
        for (PelbeDexBleDevice known : manager.scannedDevices) {
            if (known.getKey().equals(bleDevice.getKey())) {
                device = known;
                return device;
            }
        }
        // Reached only for a key not yet cached; a null result from parseScanRecord fails the null
        // check below, so the method then returns null.
        PelbeDexBleDevice parsed = PelbeDexBleDevice.parseScanRecord(bleDevice);
        // serialNumber must not be null, since equals is called on it; a null or empty localName
        // accepts any name. Example: serial "A" with localName "" accepts any parsed device whose
        // serial is "A", while localName "B" also needs getLocalName() to equal "B".
        if (
                (parsed != null) &&
                        serialNumber.equals(parsed.getSerialNumber()) && (
                        TextUtils.isEmpty(localName) ||
                                parsed.getLocalName().equals(localName)
                )
        ) {
            // Only matching devices are cached, so a rejected device is parsed again each time its
            // key is seen.
            manager.scannedDevices.add(parsed);
            device = parsed;
        } else {
            device = null;
        }

        return device;
    }

    public void setMtu(PelbeDexBleDevice bleDevice, int mtu) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setMtu(mtu);
    }

    public void beginOperation(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.beginOperation();
    }

    public void setPassword(PelbeDexBleDevice bleDevice, String pw) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setPassword(pw);
    }

    public void setDeviceCode(PelbeDexBleDevice bleDevice, String dc) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setDeviceCode(dc);
    }

    public void setRange(PelbeDexBleDevice bleDevice, int startHour, int endHour) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setRange(startHour, endHour);
    }

    public void setPriority(PelbeDexBleDevice bleDevice, int priority) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setPriority(priority);
    }

    public void setListener(PelbeDexBleDevice bleDevice, DeviceEventListener listener) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setListener(listener);
    }

    public void setRetryCount(PelbeDexBleDevice bleDevice, int retry) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setRetryCount(retry);
    }

    public void setDelay(PelbeDexBleDevice bleDevice, int delay) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setDelay(delay);
    }

    public void setTimeoutValue(PelbeDexBleDevice bleDevice, int timeout) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setTimeoutValue(timeout);
    }

    public void release(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            // With a fallback stored earlier by setAutoConnect, a device that has no connection of
            // its own releases that stored connection instead.
            conn = fallbackConnection;
        }

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.release();
    }

    public void stopScan() {
        // Cancels through bleService; callback still holds the last scan's listener.
        bleService.cancelScan();
    }

    public void setSendInterval(PelbeDexBleDevice bleDevice, int interval) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setSendInterval(interval);
    }

    public void setEnabled(PelbeDexBleDevice bleDevice, boolean enabled) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setEnabled(enabled);
    }

    /**
     * Enabling stores this device's connection as the fallback, even when that connection is null.
     * Both act on the device's own connection, or on the stored fallback when it has none.
     */
    public void setAutoConnect(PelbeDexBleDevice bleDevice, boolean state) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        // This runs before the null fallback below, so enabling for an unconnected device clears
        // the fallback, and the call then logs and returns; with state false the fallback is left
        // untouched.
        if (state) {
            fallbackConnection = conn;
        }

        if (conn == null) {
            conn = fallbackConnection;
        }

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setAutoConnect(state);
    }

    /**
     * Returns null when the name is null or empty. The serial is fixed to "PelbeDex".
     * getRemoteDevice() throws IllegalArgumentException for a malformed address.
     */
    public PelbeDexBleDevice createBleDevice(String address, String name, byte[] scanRecord) {
        PelbeDexBleDevice pelbeDexBleDevice = null;
        if (!TextUtils.isEmpty(name)) {
            pelbeDexBleDevice = PelbeDexBleDevice.createFromAdvertisement(bleService.getBluetoothAdapter().getRemoteDevice(address), "PelbeDex", name, scanRecord);
        }
        return pelbeDexBleDevice;
    }

    public BluetoothGatt connectDevice(PelbeDexBleDevice bleDevice, DeviceConnectCallback connectCallback, DeviceCallback callback) {
        // Both callbacks are checked before createConnection, so a missing one throws before any
        // connection is created.
        if (connectCallback == null) {
            throw new IllegalArgumentException("PelbeDexBleConnectCallback can not be Null!");
        }
        if (callback == null) {
            throw new IllegalArgumentException("PelbeDexBleCallback can not be Null!");
        }

        // A connection is created on every call, and the BluetoothGatt from connect is returned
        // unchanged.
        return connectionManager.createConnection(bleDevice, callback).connect(bleDevice, connectCallback);
    }

    public BluetoothGatt connectAddress(String address, DeviceConnectCallback connectCallback, DeviceCallback bleCallback) {
        // A malformed address makes getRemoteDevice throw here, so connectDevice is never reached.
        BluetoothDevice device = bleService.getBluetoothAdapter().getRemoteDevice(address);
        // The device is built from the BluetoothDevice alone, with no scan data, and is not added
        // to scannedDevices.
        PelbeDexBleDevice bleDevice = new PelbeDexBleDevice(device);
        return connectDevice(bleDevice, connectCallback, bleCallback);
    }

    public void writeCharacteristic(PelbeDexBleDevice bleDevice, int type, String uuid) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.writeCharacteristic(type, uuid);
    }

    public void stopAll() {
        // Goes to bleService directly; connectionManager and fallbackConnection are not changed
        // here.
        bleService.disconnectAllDevice();
    }

    /**
     * bleService must receive the application before enableLog(false) is called. connectionManager is
     * created last.
     */
    public void init(Application application) {
        bleService = BleManager.getInstance();
        bleService.init(application);
        bleService.enableLog(false);

        // A new manager replaces any earlier one, so after a second init this class no longer
        // looks up connections held by the old one.
        connectionManager = new DeviceConnectionManager();
    }

    public boolean isEnabled() {
        return bleService.isBlueEnable();
    }

    public boolean isConnected(PelbeDexBleDevice bleDevice) {
        return bleService.isConnected(bleDevice);
    }

    public boolean isAddressConnected(String address) {
        return bleService.isConnected(address);
    }

    public void removeDevice(PelbeDexBleDevice bleDevice) {
        // Asks bleService to disconnect the device; scannedDevices and connectionManager are left
        // unchanged here.
        bleService.disconnect(bleDevice);
    }

    public void writeDataList(PelbeDexBleDevice bleDevice, List<DataPacket> list, boolean enable, boolean force) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            // Like release, a device with no connection of its own writes through the fallback
            // connection when one is stored.
            conn = fallbackConnection;
        }

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.writeDataList(list, enable, force);
    }

    public void writeFile(PelbeDexBleDevice bleDevice, File file, String fileName, int maxCount, FileTransferCallback callback) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.writeFile(file, fileName, maxCount, callback);
    }

    public void writeFileDefault(PelbeDexBleDevice bleDevice, File file, String fileName, FileTransferCallback callback) {
        // Passes 448 as maxCount; the other arguments go through unchanged.
        writeFile(bleDevice, file, fileName, 448, callback);
    }

    public void clearDevices() {
        // Calls bleService.destroy(); scannedDevices, connectionManager and fallbackConnection
        // keep their values.
        bleService.destroy();
    }

    public void readData(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.readData();
    }

    public void setConnectionTimeout(PelbeDexBleDevice bleDevice, int timeout) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.setConnectionTimeout(timeout);
    }

    public void refreshCache(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.refreshCache();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bleService.getBluetoothAdapter();
    }

    public BluetoothManager getBluetoothManager() {
        return bleService.getBluetoothManager();
    }

    public int getConnectionState(PelbeDexBleDevice bleDevice) {
        return bleService.getConnectState(bleDevice);
    }

    public void closeDevice(PelbeDexBleDevice bleDevice) {
        DeviceConnection conn = connectionManager.getConnection(bleDevice);

        if (conn == null) {
            BleLog.e("This device not connect!");
            return;
        }
        conn.closeDevice();
    }

    public DeviceConnectionManager getConnectionManager() {
        // Returns the manager made by the last init(), or null before init has run.
        return connectionManager;
    }

}
