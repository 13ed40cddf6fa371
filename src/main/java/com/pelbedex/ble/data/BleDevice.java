/*
 * Holds one scan hit as a Parcelable. The Bluetooth device, RSSI, raw scan record and timestamp
 * travel through a Parcel in a fixed order: writeToParcel writes it, and the Parcel constructor
 * reads it back. The one-argument constructor leaves RSSI and timestamp at 0 and the scan record
 * null.
 */
package com.pelbedex.ble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device seen by a scan: the Bluetooth device, its signal strength, the raw advertisement and
 * when it was seen.
 */
public class BleDevice implements Parcelable {
    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private long timestamp;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
    }

    /**
     * Reads the fields in writeToParcel's order; changing one side without the other misreads
     * every later field.
     */
    public BleDevice(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        scanRecord = in.createByteArray();
        timestamp = in.readLong();
    }

    /** The device's name followed by its MAC, or "" without a device. */
    public String getKey() {
        // String concatenation turns a null name into the text null before the address.
        return device == null ? "" : device.getName() + device.getAddress();
    }

    public String getMac() {
        // Returns null without a device, unlike getKey's empty string.
        return device == null ? null : device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(scanRecord);
        dest.writeLong(timestamp);
    }

    /**
     * Android finds this Creator through the static CREATOR field when it unparcels a BleDevice.
     */
    public static final Parcelable.Creator<BleDevice> CREATOR = new Parcelable.Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
