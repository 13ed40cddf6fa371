/*
 * Runs the BleDeviceManager flow against Robolectric's Bluetooth shadows. A hand-built scan result
 * plays the device, the filtered scan reports it, and the found callback stops scanning and
 * connects. Connecting returns the shadowed BluetoothGatt, which is given a writable service and
 * then told that the link is up. The write that follows therefore reaches it, and its bytes are
 * read back before disconnecting.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.pelbedex.ble.data.PelbeDexBleDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scans for a PelbeDex device, connects to it and writes to it. Robolectric's Bluetooth shadows
 * play the device: its advertisement, its GATT service and its answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PelbeDexExample {
    @Test
    public void scanConnectWrite() {
        BleDeviceManager manager = BleDeviceManager.getInstance();
        manager.init((Application) RuntimeEnvironment.getApplication());
        BluetoothAdapter adapter = manager.getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);

        // The device advertises flags, its name "Pen01" and maker data with model 601, serial SN0001.
        BluetoothDevice pen = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(pen).setName("Pen01");
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        // Each advertisement entry is a length byte that counts the type byte, then the type byte
        // and the data. 2, 1, 6 is a two-byte flags entry, and 6, 9 opens a six-byte
        // complete-local-name entry whose five data bytes are Pen01.
        adv.writeBytes(new byte[] {2, 1, 6, 6, 9});
        adv.writeBytes("Pen01".getBytes(StandardCharsets.UTF_8));
        // 22 counts the type byte 0xFF plus 21 bytes of manufacturer data: the 15 bytes of the
        // string below and the 6 bytes after it.
        adv.writeBytes(new byte[] {22, (byte) 0xFF});
        adv.writeBytes("601\0\0\0\0\0\0SN0001".getBytes(StandardCharsets.UTF_8));
        adv.writeBytes(new byte[] {0, 0, 0, 0, 0, 80});
        // ScanRecord.parseFromBytes splits these entries, and the result is queued on the
        // scanner's shadow with RSSI -55 and timestamp 0.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(pen, ScanRecord.parseFromBytes(adv.toByteArray()), -55, 0));

        // The filter asks for serial SN0001 and name Pen01, the values that the advertisement
        // carries.
        manager.startScanFiltered("SN0001", "Pen01", new DeviceScanCallback() {
            public void onDeviceFound(PelbeDexBleDevice device) {
                System.out.println("found " + device.getLocalName() + " " + device.getMac() + " model " + device.getModelCode() + " battery " + device.getBattery());
                // Scanning is stopped from inside the found callback, before connecting.
                manager.stopScan();
                connectAndWrite(manager, device);
            }

            public void onScanFinished() {
                System.out.println("scan finished");
            }
        });
    }

    static void connectAndWrite(BleDeviceManager manager, PelbeDexBleDevice device) {
        BluetoothGatt gatt = manager.connectDevice(device, new DeviceConnectCallback() {
            public void onConnectSuccess(PelbeDexBleDevice d, BluetoothGatt g) {
                System.out.println("connected");
            }

            public void onConnectFail(PelbeDexBleDevice d, int status) {
                System.out.println("connect failed " + status);
            }

            public void onDisconnected(PelbeDexBleDevice d) {
                System.out.println("disconnected");
            }
        }, new DeviceCallback() {
            public void onWrite(byte[] data, int status) {
                System.out.println("written \"" + new String(data, StandardCharsets.UTF_8) + "\" status " + status);
            }

            public void onRead(byte[] data, int status) {}

            public void onRssi(int rssi) {}

            public void onMtuChanged(int mtu) {}
        });
        // The device's side: one service with a writable characteristic, then the link comes up.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // PROPERTY_WRITE is one of the bits DeviceConnection.find accepts for a write
        // characteristic when no UUID is set.
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // The service is added before the connection is announced, so the discovery that follows a
        // connection can find it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getMac());

        manager.writeData(device, "hello".getBytes(StandardCharsets.UTF_8), 1000, 0);
        // getLatestWrittenBytes returns what the shadow recorded for the most recent
        // characteristic write, read right after writeData returns.
        System.out.println("device received \"" + new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8) + "\"");
        manager.disconnect(device);
    }
}
