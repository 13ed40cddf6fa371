/*
 * Drives the BLE device manager against Robolectric's Bluetooth shadows: scans fed with canned
 * advertisements, GATT links whose connection, discovery and write callbacks the tests trigger by
 * hand, and the main looper advanced to fire timers. Every manager callback is logged as a string
 * into events, and bytes confirmed as written go into written, so each test asserts the exact
 * order of what the manager reported. The manager is a singleton, so setUp clears its instance
 * before each test. A connected link offers one service with two write, one notify and one read
 * characteristic.
 */
package unnamed;

import static com.pelbedex.ble.data.PelbeDexBleDeviceTest.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.pelbedex.ble.data.PelbeDexBleDevice;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceManagerTest {
    static final String MAC = "00:11:22:33:44:55";

    /** Everything the callbacks report, in order. */
    final List<String> events = new ArrayList<>();
    /**
     * Packets in the order onWrite confirmed them, used to check sizes and send order.
     */
    final List<byte[]> written = new ArrayList<>();
    BleDeviceManager manager;
    BluetoothAdapter adapter;
    BluetoothDevice device;
    /**
     * fff1 and fff2 are both writable; data goes to fff1 until writeCharacteristic picks another.
     */
    BluetoothGattCharacteristic writeChar = characteristic(1, BluetoothGattCharacteristic.PROPERTY_WRITE);
    BluetoothGattCharacteristic otherWriteChar = characteristic(2, BluetoothGattCharacteristic.PROPERTY_WRITE);
    /**
     * Notify-only; setUp gives it the client configuration descriptor that startNotify and
     * stopNotify write to.
     */
    BluetoothGattCharacteristic notifyChar = characteristic(3, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    BluetoothGattCharacteristic readChar = characteristic(4, BluetoothGattCharacteristic.PROPERTY_READ);
    BluetoothGattService service = new BluetoothGattService(uuid(0), BluetoothGattService.SERVICE_TYPE_PRIMARY);

    final DeviceScanCallback scanCallback = new DeviceScanCallback() {
        public void onDeviceFound(PelbeDexBleDevice d) { events.add("found " + d.getKey()); }
        public void onScanFinished() { events.add("scan end"); }
    };
    final DeviceConnectCallback connectCallback = new DeviceConnectCallback() {
        public void onConnectSuccess(PelbeDexBleDevice d, BluetoothGatt gatt) { events.add("connected"); }
        public void onConnectFail(PelbeDexBleDevice d, int status) { events.add("fail " + status); }
        public void onDisconnected(PelbeDexBleDevice d) { events.add("disconnected"); }
    };
    final DeviceCallback deviceCallback = new DeviceCallback() {
        public void onWrite(byte[] data, int status) { written.add(data); events.add("write " + status); }
        public void onRead(byte[] data, int status) { events.add("read " + new String(data)); }
        public void onRssi(int rssi) { events.add("rssi " + rssi); }
        public void onMtuChanged(int mtu) { events.add("mtu " + mtu); }
    };

    final FileTransferCallback progress = new FileTransferCallback() {
        public void onProgress(String name, int sent, int total) { events.add(name + " " + sent + "/" + total); }
        public void onTransferEnd(String name, boolean success) { events.add(name + " end " + success); }
    };

    /**
     * A zero-filled temp file of the given length, for transfers where only packet sizes matter.
     */
    static File file(int length) throws Exception {
        File file = File.createTempFile("pelbedex", ".bin");
        Files.write(file.toPath(), new byte[length]);
        return file;
    }

    static UUID uuid(int n) {
        // The ids differ only in the digit n, so uuid(2).toString() names otherWriteChar.
        return UUID.fromString("0000fff" + n + "-0000-1000-8000-00805f9b34fb");
    }

    static BluetoothGattCharacteristic characteristic(int n, int properties) {
        return new BluetoothGattCharacteristic(uuid(n), properties, 0);
    }

    @Before
    public void setUp() {
        notifyChar.addDescriptor(new BluetoothGattDescriptor(DeviceConnection.CLIENT_CONFIG, 0));
        for (BluetoothGattCharacteristic c : Arrays.asList(writeChar, otherWriteChar, notifyChar, readChar)) {
            service.addCharacteristic(c);
        }
        // Clearing the singleton gives each test a fresh manager, so scanned devices, links and
        // settings cannot carry over between tests.
        BleDeviceManager.mInstance = null;
        manager = BleDeviceManager.getInstance();
        manager.init((Application) RuntimeEnvironment.getApplication());
        adapter = manager.getBluetoothAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        // The name is part of the device key, which is name followed by MAC, as in found
        // Pen0100:11:22:33:44:55.
        shadowOf(device).setName("Pen01");
    }

    void advertise(BluetoothDevice d, int rssi, byte[] record) {
        // Results are queued on the scanner shadow and handed over as soon as a scan starts, so
        // advertisements are set up before the scan call.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(d, ScanRecord.parseFromBytes(record), rssi, 0));
    }

    void idle(long millis) {
        // Advances the main looper's clock, running every timer due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    BluetoothGatt gatt;

    /** Connects to the device, which offers the service, and returns the device's GATT shadow. */
    ShadowBluetoothGatt connect(PelbeDexBleDevice dev) {
        // The service is added before notifyConnection so the discovery that follows the
        // connection finds it; gatt keeps the real object for callbacks that take it.
        gatt = manager.connectDevice(dev, connectCallback, deviceCallback);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
        return shadowOf(gatt);
    }

    @Test
    public void filteredScanHandsOverMatchesOncePerKey() {
        // Five advertisements: a repeat from the same device, another serial, a record of zeros
        // and the right serial under another name; only the first survives the serial and name
        // filters.
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        advertise(device, -50, record("Pen01", "601", "SN0001"));
        advertise(device, -51, record("Pen01", "601", "SN0001"));
        advertise(other, -50, record("Pen02", "601", "SN0002"));
        advertise(adapter.getRemoteDevice("00:11:22:33:44:77"), -50, new byte[12]);
        advertise(adapter.getRemoteDevice("00:11:22:33:44:88"), -50, record("Pen03", "601", "SN0001"));
        manager.startScanFiltered("SN0001", "Pen01", scanCallback);
        // Matches are reported at once while the scan starts, and the repeat from the same key is
        // dropped.
        assertEquals(Arrays.asList("found Pen01" + MAC), events);
        assertEquals(1, manager.scannedDevices.size());
        // The scan ends by itself within ten seconds of looper time.
        idle(10000);
        assertEquals("scan end", events.get(1));
    }

    @Test
    public void defaultScansFindNoSixByteSerial() {
        advertise(device, -50, record("Pen01", "601", "SN0001"));
        // stopScan ends the default scan at once and the 500 ms scan ends when its time passes;
        // neither reports the record with the six-byte serial SN0001.
        manager.startDefaultScan(scanCallback);
        manager.stopScan();
        manager.startScan(500, scanCallback);
        idle(500);
        assertEquals(Arrays.asList("scan end", "scan end"), events);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
        // createBleDevice refuses that record, and also an empty name with no record.
        assertNull(manager.createBleDevice(MAC, "Pen01", record("Pen01", "601", "SN0001")));
        assertNull(manager.createBleDevice(MAC, "", null));
        // a device a filtered scan has cached is returned by key, whatever the filter
        manager.startScanFiltered("SN0001", null, scanCallback);
        manager.startDefaultScan(scanCallback);
        assertEquals(Arrays.asList("scan end", "scan end", "found Pen01" + MAC, "found Pen01" + MAC), events);
    }

    @Test
    public void connectAndDisconnect() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        ShadowBluetoothGatt gatt = connect(dev);
        // isAddressConnected and getConnectionState are checked only after the system Bluetooth
        // manager shadow lists the device as connected.
        shadowOf(manager.getBluetoothManager()).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        assertTrue(manager.isConnected(dev));
        assertTrue(manager.isAddressConnected(MAC));
        assertEquals(BluetoothProfile.STATE_CONNECTED, manager.getConnectionState(dev));
        manager.disconnect(dev);
        assertEquals(Arrays.asList("connected", "disconnected"), events);
        // closeConnection closes the GATT that disconnect left in place.
        manager.closeConnection(dev);
        assertTrue(gatt.isClosed());
        assertThrows(IllegalArgumentException.class, () -> manager.connectAddress(MAC, null, deviceCallback));
        assertThrows(IllegalArgumentException.class, () -> manager.connectAddress(MAC, connectCallback, null));
    }

    @Test
    public void libraryDisconnectsAndClears() {
        ShadowBluetoothGatt gatt = shadowOf(manager.connectAddress(MAC, connectCallback, deviceCallback));
        gatt.notifyConnection(MAC);
        // stopAll reports the disconnect; the same GATT can then report a new connection, which
        // removeDevice ends again.
        manager.stopAll();
        gatt.notifyConnection(MAC);
        manager.removeDevice(new PelbeDexBleDevice(device));
        assertEquals(Arrays.asList("connected", "disconnected", "connected", "disconnected"), events);
        manager.connectAddress(MAC, connectCallback, deviceCallback);
        // clearDevices closes every GATT opened for the device, including the one just requested.
        manager.clearDevices();
        assertTrue(shadowOf(device).getBluetoothGatts().stream().allMatch(g -> shadowOf(g).isClosed()));
    }

    @Test
    public void callsWithoutConnectionDoNothing() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        manager.writeData(dev, new byte[] {1}, 0, 0);
        manager.startNotify(dev);
        manager.readData(dev);
        manager.setAutoConnect(dev, true);
        manager.release(dev);
        manager.writeDataList(dev, Arrays.asList(new DataPacket(new byte[] {1})), true, false);
        manager.closeDevice(dev);
        // None of these calls opens a GATT or reports through a callback while the device has
        // never been connected.
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void autoConnectFallbackServesOtherDevices() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        ShadowBluetoothGatt gatt = connect(dev);
        // Auto-connect on the first device makes it reconnect after the disconnection below, which
        // gives the final connected.
        manager.setAutoConnect(dev, true);
        // Turning it off for a second connected device leaves the first device's on.
        PelbeDexBleDevice second = new PelbeDexBleDevice(adapter.getRemoteDevice("00:11:22:33:44:77"));
        shadowOf(manager.connectDevice(second, connectCallback, deviceCallback)).notifyConnection("00:11:22:33:44:77");
        manager.setAutoConnect(second, false);
        gatt.notifyDisconnection(MAC);
        assertEquals(Arrays.asList("connected", "connected", "disconnected", "connected"), events);
        PelbeDexBleDevice unconnected = new PelbeDexBleDevice(adapter.getRemoteDevice("00:11:22:33:44:66"));
        // Data for a device with no link is written on the first device's GATT; both packets go
        // out, so {2} is the last.
        manager.writeDataList(unconnected, Arrays.asList(new DataPacket(new byte[] {1}), new DataPacket(new byte[] {2})), true, false);
        assertArrayEquals(new byte[] {2}, gatt.getLatestWrittenBytes());
        // release for that unconnected device closes the first device's GATT.
        manager.release(unconnected);
        assertTrue(gatt.isClosed());
    }

    @Test
    public void writesGoToTheChosenCharacteristicByPriority() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        ShadowBluetoothGatt gatt = connect(dev);
        // With no characteristic chosen, data goes to fff1.
        manager.writeData(dev, new byte[] {1}, 0, 0);
        assertArrayEquals(new byte[] {1}, writeChar.getValue());
        manager.writeCharacteristic(dev, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, uuid(2).toString());
        // While disabled, writes are held: only the first packet has been confirmed.
        manager.setEnabled(dev, false);
        manager.writeData(dev, new byte[] {2}, 0, 0);
        manager.writeData(dev, new byte[] {3}, 0, 5);
        assertEquals(1, written.size());
        // Re-enabling sends the held packets, the one queued with 5 as its last argument before
        // the earlier one queued with 0; {2} goes last, to fff2 without response.
        manager.setEnabled(dev, true);
        assertArrayEquals(new byte[] {2}, otherWriteChar.getValue());
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, otherWriteChar.getWriteType());
        assertArrayEquals(new byte[] {3}, written.get(1));
        assertEquals(3, written.size());
    }

    @Test
    public void notificationsAndReads() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        ShadowBluetoothGatt shadow = connect(dev);
        List<String> notes = new ArrayList<>();
        manager.setListener(dev, data -> notes.add(new String(data)));
        manager.startNotify(dev);
        // startNotify writes the enable value to the notify characteristic's client configuration
        // descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadow.getLatestWrittenBytes());
        notifyChar.setValue("hi".getBytes());
        // The shadow does not notify on its own, so the change callback is invoked directly with
        // the real GATT.
        shadow.getGattCallback().onCharacteristicChanged(gatt, notifyChar, "hi".getBytes());
        assertEquals(Arrays.asList("hi"), notes);
        manager.stopNotify(dev);
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadow.getLatestWrittenBytes());
        readChar.setValue("42".getBytes());
        // readData reads fff4 and reports its value through onRead.
        manager.readData(dev);
        assertEquals("read 42", events.get(events.size() - 1));
    }

    @Test
    public void fileGoesInPacketsWithProgress() throws Exception {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        connect(dev);
        File file = file(1000);
        events.clear();
        manager.writeFileDefault(dev, file, "a.bin", progress);
        // writeFileDefault cuts 1000 bytes into 448, 448 and 104; each packet is confirmed before
        // progress counts it, and the end comes after the last.
        assertEquals(Arrays.asList(448, 448, 104), Arrays.asList(written.get(0).length, written.get(1).length, written.get(2).length));
        assertEquals(Arrays.asList("write 0", "a.bin 448/1000", "write 0", "a.bin 896/1000", "write 0", "a.bin 1000/1000", "a.bin end true"), events);
        events.clear();
        // With 600-byte packets the file goes as 600 then 400; written still holds the earlier
        // three, so the 400 is at index 4.
        manager.writeFile(dev, file, "b.bin", 600, progress);
        assertEquals("b.bin end true", events.get(events.size() - 1));
        assertEquals(400, written.get(4).length);
        events.clear();
        // A missing file writes nothing and reports only a failed end.
        manager.writeFile(dev, new File(file.getPath() + ".missing"), "c.bin", 600, progress);
        assertEquals(Arrays.asList("c.bin end false"), events);
    }

    @Test
    public void linkCalls() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        ShadowBluetoothGatt shadow = connect(dev);
        events.clear();
        shadow.setRssi(-40);
        manager.readRssi(dev);
        // requestMtu reports 512 and setMtu the size it was given.
        manager.requestMtu(dev);
        manager.setMtu(dev, 185);
        assertEquals(Arrays.asList("rssi -40", "mtu 512", "mtu 185"), events);
        // With no priority set, requestConnectionPriority asks for high priority.
        manager.requestConnectionPriority(dev);
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadow.getConnectionPriority());
        // configure applies the MTU and the priority in one call.
        manager.configure(dev, 247, BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER, shadow.getConnectionPriority());
        assertEquals("mtu 247", events.get(events.size() - 1));
        // setPriority changes what the next requestConnectionPriority asks for.
        manager.setPriority(dev, BluetoothGatt.CONNECTION_PRIORITY_BALANCED);
        manager.requestConnectionPriority(dev);
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_BALANCED, shadow.getConnectionPriority());
    }

    @Test
    public void queuedDataWaitsForDiscoveredServices() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        // Connecting without adding a service first leaves the link with nothing discovered.
        ShadowBluetoothGatt shadow = shadowOf(manager.connectDevice(dev, connectCallback, deviceCallback));
        shadow.notifyConnection(MAC);
        // The password write is held, since there is no characteristic to write it to yet.
        manager.setPassword(dev, "1234");
        assertTrue(written.isEmpty());
        shadow.addDiscoverableService(service);
        // Discovery after the service appears releases the held password.
        manager.discoverServices(dev);
        assertArrayEquals("1234".getBytes(), shadow.getLatestWrittenBytes());
        // After refreshCache the link still takes writes: the device code and then the two range
        // bytes go out.
        manager.refreshCache(dev);
        manager.setDeviceCode(dev, "D7");
        manager.setRange(dev, 8, 20);
        assertArrayEquals(new byte[] {8, 20}, shadow.getLatestWrittenBytes());
        assertArrayEquals("D7".getBytes(), written.get(1));
    }

    @Test
    public void connectRetriesThenFails() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        BluetoothGatt g = manager.connectDevice(dev, connectCallback, deviceCallback);
        BluetoothGattCallback link = shadowOf(g).getGattCallback();
        // One retry after 200 ms: status 133 on a disconnect reports nothing at first, and the
        // retried connection reports connected.
        manager.setRetryCount(dev, 1);
        manager.setDelay(dev, 200);
        link.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(events.isEmpty());
        idle(200);
        assertEquals(Arrays.asList("connected"), events);
        manager.disconnect(dev);
        manager.setRetryCount(dev, 0);
        manager.connectDevice(dev, connectCallback, deviceCallback);
        // Index 1 is the GATT this connectDevice call opened.
        g = shadowOf(device).getBluetoothGatts().get(1);
        // With no retries left, 133 is reported as the failure at once.
        shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("fail 133", events.get(events.size() - 1));
        manager.connectDevice(dev, connectCallback, deviceCallback);
        // A connection that never completes fails with 257 when the 1000 ms timeout runs out.
        manager.setConnectionTimeout(dev, 1000);
        idle(1000);
        assertEquals(Arrays.asList("connected", "disconnected", "fail 133", "fail 257"), events);
    }

    @Test
    public void timeoutIntervalAndNewOperation() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        ShadowBluetoothGatt shadow = connect(dev);
        BluetoothGattCallback link = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {}); // the device stops confirming writes
        // With a 300 ms timeout the unconfirmed {1} is reported as 257 and {2} is then sent, its
        // own timeout still pending.
        manager.setTimeoutValue(dev, 300);
        manager.writeDataList(dev, Arrays.asList(new DataPacket(new byte[] {1}), new DataPacket(new byte[] {2})), true, false);
        idle(300);
        assertEquals(Arrays.asList("connected", "write 257"), events);
        assertArrayEquals(new byte[] {2}, shadow.getLatestWrittenBytes());
        shadow.setGattCallback(link);
        manager.setSendInterval(dev, 100);
        manager.writeDataList(dev, Arrays.asList(new DataPacket(new byte[] {3}), new DataPacket(new byte[] {4})), true, true);
        // Confirming the pending {2} by hand does not send {3} straight away; it waits the 100 ms
        // interval.
        link.onCharacteristicWrite(gatt, writeChar, BluetoothGatt.GATT_SUCCESS);
        assertArrayEquals(new byte[] {2}, shadow.getLatestWrittenBytes());
        idle(100);
        assertArrayEquals(new byte[] {3}, shadow.getLatestWrittenBytes());
        // After beginOperation, {4} is not sent: an interval later {3} is still the last write.
        manager.beginOperation(dev);
        idle(100);
        assertArrayEquals(new byte[] {3}, shadow.getLatestWrittenBytes());
    }

    @Test
    public void dropEndsThePacketInFlightAndTheNextLinkWrites() throws Exception {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        ShadowBluetoothGatt shadow = connect(dev);
        BluetoothGattCallback link = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {}); // the device stops confirming writes
        // One-byte packets from a two-byte file; the first stays unconfirmed.
        manager.writeFile(dev, file(2), "a.bin", 1, progress);
        shadow.setGattCallback(link);
        // The drop fails the packet in flight with 257 and ends the transfer before disconnected
        // is reported; no further packet is confirmed.
        shadow.notifyDisconnection(MAC);
        shadow.notifyConnection(MAC);
        // On the new link a write goes out and is confirmed without waiting on the dropped
        // transfer.
        manager.writeData(dev, "z2".getBytes(), 0, 0);
        assertEquals(Arrays.asList("connected", "write 257", "a.bin end false", "disconnected", "connected", "write 0"), events);
        assertArrayEquals("z2".getBytes(), shadow.getLatestWrittenBytes());
    }

    @Test
    public void linksEndedThroughTheLibraryStayDown() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        connect(dev);
        // Even with auto-connect on, stopAll, removeDevice and clearDevices each end the link with
        // one disconnected and no reconnection within a second.
        manager.setAutoConnect(dev, true);
        manager.stopAll();
        connect(dev);
        manager.removeDevice(dev);
        connect(dev);
        manager.clearDevices();
        idle(1000);
        assertEquals(Arrays.asList("connected", "disconnected", "connected", "disconnected", "connected", "disconnected"), events);
    }

    @Test
    public void fileRefusedByABusyLinkEndsOnce() throws Exception {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        // Every characteristic write is refused as busy.
        connect(dev).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        events.clear();
        manager.writeFile(dev, file(3), "a.bin", 1, progress);
        // The refused first packet fails with 257 and ends the three-byte transfer once; the
        // remaining packets are not tried.
        assertEquals(Arrays.asList("write 257", "a.bin end false"), events);
    }

    @Test
    public void everyPacketWaitsTheSendInterval() {
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device);
        connect(dev);
        // Every packet, including the separately queued {3}, waits 200 ms after the previous one:
        // {1} at 0, {2} at 200 and {3} at 400.
        manager.setSendInterval(dev, 200);
        manager.writeDataList(dev, Arrays.asList(new DataPacket(new byte[] {1}), new DataPacket(new byte[] {2})), true, false);
        manager.writeData(dev, new byte[] {3}, 0, 0);
        assertEquals(1, written.size());
        // At 199 ms the second packet is still waiting; it goes at exactly 200.
        idle(199);
        assertEquals(1, written.size());
        idle(1);
        assertEquals(2, written.size());
        idle(200);
        assertArrayEquals(new byte[] {3}, written.get(2));
    }
}
