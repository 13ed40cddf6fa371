/*
 * Simulates the recording pen under Robolectric so the Bluetooth service can be driven end to end.
 * startHost must run first: it grants permissions, turns the adapter on and registers the
 * service's binder. advertise then hands a scan result to the LE scanner shadow. Once the service
 * has opened GATT, acceptConnection takes that gatt, offers the pen's service and reports the link
 * up. send injects notifications through the gatt callback, and received and await let tests run
 * the main looper until the pen has been written the expected bytes.
 */
package com.selmetix.pnote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.os.Looper;

import com.selmetix.pnote.service.WindBluetoothService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the recording pen through Robolectric's Bluetooth shadows: it advertises 0000AE20, offers
 * AE21 (write), AE22 and AE23 (notify) once connected, and notifies packets.
 */
public final class PenShadows {
    public static final String MAC = "D1:A1:C2:00:01:2B";
    /**
     * The 128-bit form of the 16-bit UUID AE20, built on the Bluetooth base UUID.
     */
    public static final UUID SERVICE = UUID.fromString("0000AE20-0000-1000-8000-00805F9B34FB");
    public final BluetoothDevice device;
    /**
     * The instances are kept so tests can check that the service found these very objects, and can
     * notify on them.
     */
    public final BluetoothGattCharacteristic write = characteristic("0000AE21", BluetoothGattCharacteristic.PROPERTY_WRITE);
    public final BluetoothGattCharacteristic notify = characteristic("0000AE22", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    public final BluetoothGattCharacteristic file = characteristic("0000AE23", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    /**
     * Null until acceptConnection runs; received returns null before that.
     */
    public BluetoothGatt gatt;

    public PenShadows(String mac, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
    }

    /**
     * Bluetooth on, the SDK's permissions granted, and the service created and bindable.
     */
    public static ServiceController<WindBluetoothService> startHost() {
        Application app = RuntimeEnvironment.getApplication();
        // Runtime permissions are granted up front so the service's scan and connect checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // Created only, not started; the service is reached through its binder.
        ServiceController<WindBluetoothService> controller = Robolectric.buildService(WindBluetoothService.class).create();
        // Any bindService for this component now gets this binder, so startHost must run before
        // RecorderSdk.init or an activity binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WindBluetoothService.class),
                controller.get().binder);
        return controller;
    }

    /**
     * Advertises the pen's service with manufacturer data whose first byte gives rssi 60.
     */
    public void advertise() {
        // Holds flags, a service UUID list with AE20 little-endian, and manufacturer data whose
        // first byte is 60 XORed with 0x35. Searches expect rssi 60 from that byte, not the -50
        // given to the ScanResult.
        byte[] record = {2, 0x01, 0x06, 3, 0x03, 0x20, (byte) 0xAE, 4, (byte) 0xFF, (byte) (60 ^ 0x35), 0x00, 0x01};
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
    }

    /**
     * Accepts the GATT connection the service opened and offers the pen's service.
     */
    public void acceptConnection() {
        // Takes the newest gatt, so this call must follow the service's connect; if no gatt was
        // opened, get(-1) throws.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        service.addCharacteristic(file);
        shadowOf(gatt).addDiscoverableService(service);
        // Notifications are allowed on both notify characteristics so the service's subscriptions
        // succeed.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).allowCharacteristicNotification(file);
        // The link is reported up last, after the service is in place for discovery.
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    public void send(BluetoothGattCharacteristic characteristic, byte[] packet) {
        // Calls the service's callback directly, as the pen notifying; acceptConnection must have
        // set gatt first.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, packet);
    }

    public byte[] received() {
        // Only the latest write is returned, so tests must match each command before the next one
        // replaces it.
        return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
    }

    public void awaitReceived(byte[] expected) {
        await(() -> Arrays.equals(expected, received()));
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    public static void await(BooleanSupplier condition) {
        // Uses a wall-clock deadline because the service may also work off the main looper.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before the check, so await(() -> true) simply drains the main
            // looper once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets background work progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met within five seconds");
    }

    private static BluetoothGattCharacteristic characteristic(String prefix, int properties) {
        return new BluetoothGattCharacteristic(UUID.fromString(prefix + "-0000-1000-8000-00805F9B34FB"), properties, 0);
    }
}
