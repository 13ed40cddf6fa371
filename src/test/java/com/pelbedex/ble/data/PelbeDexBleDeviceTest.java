/*
 * Checks how PelbeDexBleDevice turns advertisement bytes into model, serial, name, status,
 * capability and battery fields, and how those fields survive a Parcel. The bytes come either as a
 * full scan record built by record or as a bare manufacturer payload. parseScanRecord receives the
 * record inside a BleDevice that also carries rssi and timestamp. createFromAdvertisement takes
 * the payload directly and also checks the serial. Status bits go through setStatus and hasStatus
 * on the byte-wide statusFlags.
 */
package com.pelbedex.ble.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelbeDexBleDeviceTest {
    /**
     * Address of every device the tests build; parsed keys end with it.
     */
    static final String MAC = "00:11:22:33:44:55";

    /** flags, local name, then manufacturer data: model, 6 bytes, SN, status, capability, battery. */
    public static byte[] record(String name, String model, String sn) {
        // Each AD structure is a length byte (type plus data), the type, then the data. For
        // "Pen01" the record is 3 + 7 + 23 = 33 bytes, over the 30 that parsing needs.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The name length uses name.length(), which matches the UTF-8 byte count only for ASCII
        // names. Index 4 is the type byte 9 that parseScanRecordRules overwrites.
        out.writeBytes(new byte[] {2, 1, 6, (byte) (name.length() + 1), 9});
        out.writeBytes(name.getBytes(StandardCharsets.UTF_8));
        // The manufacturer-data length is fixed at 22, the type byte plus 21 data bytes, so it
        // holds only for a 3-byte model and a 6-byte serial.
        out.writeBytes(new byte[] {22, (byte) 0xFF});
        out.writeBytes(model.getBytes(StandardCharsets.UTF_8));
        out.writeBytes(new byte[6]);
        out.writeBytes(sn.getBytes(StandardCharsets.UTF_8));
        // Trailing bytes: status 0x81, the capability bytes 0x12 0x34 0x56 0x88, and battery 77.
        out.writeBytes(new byte[] {(byte) 0x81, 0x12, 0x34, 0x56, (byte) 0x88, 77});
        return out.toByteArray();
    }

    /**
     * Robolectric's shadow adapter returns a device for the MAC without any scan.
     */
    private static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
    }

    @Test
    public void parseScanRecordReadsTheStructures() {
        // BleDevice takes device, rssi -60, the raw record and timestamp 5; the parcel test reads
        // the same values back.
        PelbeDexBleDevice dev = PelbeDexBleDevice.parseScanRecord(new BleDevice(device(), -60, record("Pen01", "602", "SN0001"), 5));
        assertEquals("602", dev.getModelCode());
        assertEquals(PelbeDexBleDevice.TYPE_602, dev.getDeviceType());
        assertEquals("SN0001", dev.getSerialNumber());
        assertEquals("Pen01", dev.getLocalName());
        assertEquals(6, dev.deviceKind);
        // The capability bytes read big-endian: 0x12, 0x34, 0x56, 0x88 give 0x12345688.
        assertEquals(0x12345688, dev.capabilityFlags);
        assertEquals(77, dev.getBattery());
        // The key joins the local name and the device address.
        assertEquals("Pen01" + MAC, dev.getKey());
        assertEquals(-60, dev.getRssi());
    }

    @Test
    public void parseScanRecordRules() {
        // under 30 bytes: not parsed, a device with defaults
        PelbeDexBleDevice shortOne = PelbeDexBleDevice.parseScanRecord(new BleDevice(device(), 0, new byte[10], 0));
        assertNull(shortOne.getSerialNumber());
        assertEquals((byte) 0xFF, shortOne.statusFlags);
        // an unlisted type before the name stops the walk, so the name is missing
        byte[] noName = record("Pen01", "601", "SN0001");
        // Changes the name structure's type byte from 9 to 8.
        noName[4] = 0x08;
        assertNull(PelbeDexBleDevice.parseScanRecord(new BleDevice(device(), 0, noName, 0)));
        // without a device the key falls back to the superclass
        assertEquals("", PelbeDexBleDevice.parseScanRecord(new BleDevice(null, 0, record("Pen01", "609", "SN0001"), 0)).getKey());
    }

    @Test
    public void createFromAdvertisementMatchesTheSerial() {
        // Payload layout by offset: model at 0-2, serial at 9-14, status at 15, a capability byte
        // at 16 and battery at 20, 21 bytes in all.
        byte[] adv = new byte[21];
        System.arraycopy("601".getBytes(StandardCharsets.UTF_8), 0, adv, 0, 3);
        System.arraycopy("AB1234".getBytes(StandardCharsets.UTF_8), 0, adv, 9, 6);
        // 0x40 sets status bit 6, which hasStatus(6) reads below.
        adv[15] = 0x40;
        // With capability byte 0x80, the battery-charge bit counts as set and the motor-test bit
        // does not.
        adv[16] = (byte) 0x80;
        adv[20] = 90;
        PelbeDexBleDevice dev = PelbeDexBleDevice.createFromAdvertisement(device(), "AB1234", "Pen01", adv);
        assertEquals(PelbeDexBleDevice.TYPE_601, dev.getDeviceType());
        assertEquals(6, dev.deviceKind);
        assertEquals(90, dev.getBattery());
        assertTrue(dev.hasStatus(6));
        assertTrue(dev.hasCapability(PelbeDexBleDevice.ATTR_BIT_BATTERY_CHARGE));
        assertFalse(dev.hasCapability(PelbeDexBleDevice.ATTR_BIT_MOTOR_TEST));
        // A serial other than the one asked for gives null. So does a 15-byte payload, which
        // cannot reach status and battery.
        assertNull(PelbeDexBleDevice.createFromAdvertisement(device(), "OTHER1", "Pen01", adv));
        assertNull(PelbeDexBleDevice.createFromAdvertisement(device(), "AB1234", "Pen01", new byte[15]));
    }

    @Test
    public void statusBits() {
        // Built from the device alone, so no record sets the flags.
        PelbeDexBleDevice dev = new PelbeDexBleDevice(device());
        dev.setStatus(PelbeDexBleDevice.ATTR_BIT_WIFI_MOD, true);
        assertTrue(dev.hasStatus(PelbeDexBleDevice.ATTR_BIT_WIFI_MOD));
        assertTrue(dev.hasStatus(20)); // bit 7 is sign-extended
        // Bit 20 exists only as sign extension of bit 7, so clearing it leaves the stored byte
        // unchanged.
        dev.setStatus(20, false);
        assertTrue(dev.hasStatus(PelbeDexBleDevice.ATTR_BIT_WIFI_MOD));
        dev.setStatus(PelbeDexBleDevice.ATTR_BIT_WIFI_MOD, false);
        assertEquals(0, dev.statusFlags);
    }

    @Test
    public void parcelRoundTrip() {
        PelbeDexBleDevice dev = PelbeDexBleDevice.parseScanRecord(new BleDevice(device(), -60, record("Pen01", "603", "SN0001"), 5));
        Parcel parcel = Parcel.obtain();
        dev.writeToParcel(parcel, 0);
        // Rewinds before reading; reading from the write position would find no data.
        parcel.setDataPosition(0);
        PelbeDexBleDevice back = PelbeDexBleDevice.CREATOR.createFromParcel(parcel);
        assertEquals(MAC, back.getMac());
        assertEquals(-60, back.getRssi());
        assertEquals(5, back.getTimestamp());
        assertEquals(dev.getKey(), back.getKey());
        assertEquals(dev.capabilityFlags, back.capabilityFlags);
        assertEquals(dev.statusFlags, back.statusFlags);
        assertEquals("603", back.getModelCode());
        assertEquals(77, back.getBattery());
        // Records are compared as strings, so an equal copy passes.
        assertEquals(new String(dev.getScanRecord()), new String(back.getScanRecord()));
    }
}
