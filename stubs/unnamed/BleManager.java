package unnamed;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelbedex.ble.data.BleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a BLE manager library (instance, init, log switch, scan rule, scan, connection
 * state, disconnect), on Android's BLE API. It opens the GATT connections it is asked for and
 * keeps them by MAC, so it can disconnect one or all of them.
 */
public final class BleManager {
    /** Receives what a scan finds, and the scan's end. */
    public interface ScanListener {
        void onScanning(BleDevice device);

        void onScanFinished();
    }

    private static BleManager instance;

    private Application application;
    private BluetoothManager manager;
    private long scanTimeout = 10000;
    private ScanCallback scanCallback;
    private ScanListener scanListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scanEnd = this::cancelScan;
    private final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /** Connections ended through disconnectAllDevice, disconnect or destroy: their drop was asked for. */
    private final Set<BluetoothGatt> ended = new HashSet<>();

    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public void enableLog(boolean log) {
        BleLog.enabled = log;
    }

    public void initScanRule(BleScanRuleConfig rule) {
        scanTimeout = rule.timeout;
    }

    /** Starts an LE scan that ends by itself after the rule's timeout; a running scan is dropped. */
    public void scan(ScanListener listener) {
        if (scanCallback != null) {
            getBluetoothAdapter().getBluetoothLeScanner().stopScan(scanCallback);
            handler.removeCallbacks(scanEnd);
        }
        scanListener = listener;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                listener.onScanning(new BleDevice(result.getDevice(), result.getRssi(), record, result.getTimestampNanos()));
            }
        };
        // There is no check that Bluetooth is on: getBluetoothLeScanner gives null when it is off
        // and this call then throws, where the library's scan reports a failed start to its
        // callback.
        getBluetoothAdapter().getBluetoothLeScanner().startScan(scanCallback);
        handler.postDelayed(scanEnd, scanTimeout);
    }

    public void cancelScan() {
        if (scanCallback == null) {
            return;
        }
        handler.removeCallbacks(scanEnd);
        getBluetoothAdapter().getBluetoothLeScanner().stopScan(scanCallback);
        scanCallback = null;
        scanListener.onScanFinished();
    }

    public BluetoothGatt connect(BleDevice device, BluetoothGattCallback callback) {
        // Nothing checks Bluetooth here either: the library's connect reports a failure to its own
        // callback when Bluetooth is off, while this one hands the platform callback straight to
        // connectGatt.
        BluetoothGatt gatt = device.getDevice().connectGatt(application, false, callback);
        gatts.put(device.getMac(), gatt);
        return gatt;
    }

    public void disconnectAllDevice() {
        for (BluetoothGatt gatt : new ArrayList<>(gatts.values())) {
            ended.add(gatt);
            gatt.disconnect();
        }
    }

    public void disconnect(BleDevice device) {
        BluetoothGatt gatt = gatts.remove(device.getMac());
        if (gatt != null) {
            ended.add(gatt);
            gatt.disconnect();
        }
    }

    /** Disconnects and closes every connection and forgets them. */
    public void destroy() {
        disconnectAllDevice();
        for (BluetoothGatt gatt : gatts.values()) {
            gatt.close();
        }
        gatts.clear();
    }

    /** Whether this connection was ended through disconnectAllDevice, disconnect or destroy. */
    public boolean isActiveDisconnect(BluetoothGatt gatt) {
        return ended.contains(gatt);
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return manager.getAdapter();
    }

    public BluetoothManager getBluetoothManager() {
        return manager;
    }

    public boolean isBlueEnable() {
        return getBluetoothAdapter() != null && getBluetoothAdapter().isEnabled();
    }

    public boolean isConnected(BleDevice device) {
        return getConnectState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isConnected(String mac) {
        return manager.getConnectionState(getBluetoothAdapter().getRemoteDevice(mac), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    public int getConnectState(BleDevice device) {
        return manager.getConnectionState(device.getDevice(), BluetoothProfile.GATT);
    }
}
