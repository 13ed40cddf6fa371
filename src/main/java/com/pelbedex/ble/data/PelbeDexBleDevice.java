/*
 * Builds a device record from BLE advertisement bytes, exposing model, serial number, status byte,
 * capability word and battery level. createFromAdvertisement reads a bare payload at fixed offsets
 * and returns null unless the embedded serial equals the caller's. parseScanRecord walks
 * length/type structures in a full scan record and fills the same fields. Bit helpers test or
 * change single flags. getKey joins local name and MAC. The parcel constructor and writeToParcel
 * move the extra fields after the superclass fields, in one shared order.
 */
package com.pelbedex.ble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * 包含解析后的nvEasy ble设备信息
 *
 */
public class PelbeDexBleDevice extends BleDevice {
    /**
     * Values returned by getDeviceType for model codes "601", "602" and "603".
     */
    public static final int TYPE_601 = 0;
    public static final int TYPE_602 = 1;
    public static final int TYPE_603 = 2;

    /**
     * Bit positions counted from the least significant bit; 24 to 31 lie in the top byte of a
     * 32-bit int.
     */
    public static final byte ATTR_BIT_MOTOR_TEST = 24;
    public static final byte ATTR_BIT_BUZZER_TEST = 25;
    public static final byte ATTR_BIT_LED_TEST = 26;
    public static final byte ATTR_BIT_BLE_TEST = 27;
    public static final byte ATTR_BIT_BNO_TEST = 28;
    public static final byte ATTR_BIT_LIS_TEST = 29;;
    public static final byte ATTR_BIT_BATTERY_LOW = 30;
    public static final byte ATTR_BIT_BATTERY_CHARGE = 31;

    /**
     * These two positions, unlike those above, fall within a single byte.
     */
    public static final byte ATTR_BIT_WAVE_RECGN = 6;
    public static final byte ATTR_BIT_WIFI_MOD = 7;

    /**
     * Sixteen bytes reach index 15, the status byte, the last field createFromAdvertisement reads
     * unconditionally.
     */
    public static final int MIN_ADV_LENGTH = 16;

    public byte deviceKind; // 解析scanRecord时为广播flags字段的值

    public byte statusFlags;   // 状态标记位
    /**
     * Assembled big-endian: the first of the four source bytes becomes bits 24-31.
     */
    public int capabilityFlags;  //功能标记位
    public int battery;

    public String serialNumber;
    public String localName;
    public String modelCode;

    public static PelbeDexBleDevice createFromAdvertisement(BluetoothDevice device,String serialNumber, String localName, byte[] scanRecord) {
        // The wrapper is built before the length check, with rssi fixed at -1 and the current time
        // as timestamp.
        BleDevice tempBleDevice = new BleDevice(device, -1, scanRecord,System.currentTimeMillis());
        // 校验scanRecord:广播数据存在且长度足够
        if (scanRecord == null || scanRecord.length < MIN_ADV_LENGTH) {
            return null;
        }
        // 提取model（广播包内嵌的设备型号，如"601"）
        String adModel = new String(Arrays.copyOfRange(scanRecord, 0, 3));
        // 提取广播包内嵌的设备SN（用于和传入的SN比对）
        String adSN = new String(Arrays.copyOfRange(scanRecord, 9, 15));
        // 提取状态标记位
        byte statusFlags = scanRecord[15];
        // Bytes 01 02 03 04 at indices 16-19 give 0x01020304; without the mask, a byte such as
        // 0x80 would sign-extend to 0xFFFFFF80 and set every higher bit.
        int devCapability = 0;
        if (scanRecord.length >= 20) {
            for (int i = 16, shift = 24; i < 20; i++, shift -= 8) {
                // 提取功能位byte，使用0xFF避免Java补码负数问题
                devCapability |= (((int) scanRecord[i]) & 0xFF) << shift;
            }
        }
        // Records of 16 to 20 bytes keep battery at 0, just as records under 20 bytes keep
        // capability at 0.
        int battery = 0;
        if (scanRecord.length >= 21) {
            // 提取电量
            battery = scanRecord[20]&0xFF;
        }

        // 核心过滤：仅广播包SN与传入SN一致时，才返回有效设备
        if (serialNumber.equals(adSN)) {

            // serialNumber must be non-null, since equals is called on it; the new instance copies
            // the wrapper's device, rssi, record and timestamp.
            PelbeDexBleDevice dev = new PelbeDexBleDevice(tempBleDevice.getDevice(), tempBleDevice.getRssi(), tempBleDevice.getScanRecord(), tempBleDevice.getTimestamp());
            dev.modelCode = adModel;
            // deviceKind is fixed on this path instead of being read from the record. localName
            // takes the caller's local name, which getKey then joins with the MAC.
            dev.deviceKind = 6;
            dev.serialNumber = serialNumber;
            dev.statusFlags = statusFlags;
            dev.capabilityFlags = devCapability;
            dev.battery = battery;
            dev.localName = localName;
            return dev;
        } else {
            return null;
        }
    }

    /**
     * Walks advertising structures of the form length byte, type byte, then length-1 data bytes,
     * stepping by 1+len each time.
     */
    public static PelbeDexBleDevice parseScanRecord(BleDevice tempBleDevice) {
        // 0xFF defaults leave every status bit set if no manufacturer structure is found.
        byte kind = (byte) 0xFF;
        byte status_flags = (byte) 0xFF;
        int cap_flags = 0;
        String model = null;
        String sn = null;
        int bat = 0;
        String name = null;


        byte[] data = tempBleDevice.getScanRecord();
        // A null record or one under 30 bytes skips parsing and its null checks, so a device with
        // all default fields is still returned.
        if (data != null && data.length >= 30) {
            for (int i = 0; i < data.length; ) {
                // The length is read as a signed byte, so values 0x80-0xFF become negative and end
                // the walk below.
                int len = ((int) data[i]);

                if (len == 0) {
                    break;
                }
                if (len < 0 || i + 1 + len > data.length) {
                    // 字段长度超出广播数据范围时停止解析
                    break;
                }
                // The type byte is sign-extended, so 0xFF becomes -1 and matches the (byte) 0xFF
                // comparison.
                int type = ((int) data[i + 1]);
                // Trace: bytes 02 01 06 give len 2 and type 1, so kind becomes 6 and i advances
                // from 0 to 3.
                if (type == 1) {
                    // flags
                    kind = data[i + 2];
                } else if (type == 9) {
                    // local name
                    name = new String(Arrays.copyOfRange(data, i + 2, i + 1 + len));
                } else if (type == (byte) 0xFF && len >= 17) {
                    // manufacture data
                    model = new String(Arrays.copyOfRange(data, i + 2, i + 5));
                    // Offsets are relative to i: the payload starts at i+2, so serial bytes 9-14
                    // of the payload sit at i+11 to i+16.
                    sn = new String(Arrays.copyOfRange(data, i + 11, i + 17));
                    status_flags = data[i + 17];
                    if (len >= 21) {
                        for (int j = 18, shift = 24; j < 22; j++, shift -= 8) {
                            // 如果忘记与0xFF，会出现负数
                            cap_flags |= (((int) data[i + j]) & 0xFF) << shift;
                        }
                    }
                    if (len >= 22) {
                        bat = data[i + 22] & 0xFF;
                    }
                } else {
                    // 遇到其他字段时停止解析
                    break;
                }

                i += (1 + len);
            }

            // Parsing must yield a model, serial and local name, or no device is returned.
            if (TextUtils.isEmpty(model) || TextUtils.isEmpty(sn) || TextUtils.isEmpty(name)) {
                return null;
            }
        }

        // Fields left unset by parsing keep their defaults: null strings, 0 battery and
        // capability.
        PelbeDexBleDevice dev = new PelbeDexBleDevice(tempBleDevice.getDevice(), tempBleDevice.getRssi(), tempBleDevice.getScanRecord(), tempBleDevice.getTimestamp());
        dev.modelCode = model;
        dev.deviceKind = kind;
        dev.serialNumber = sn;
        dev.statusFlags = status_flags;
        dev.capabilityFlags = cap_flags;
        dev.battery = bat;
        dev.localName = name;
        return dev;
    }


    @Override
    public String getKey() {
        // Without a device or a local name, the key falls back to the superclass key.
        BluetoothDevice device = getDevice();
        if (device != null && !TextUtils.isEmpty(getLocalName())) {
            return getLocalName() + getMac();
        } else {
            return super.getKey();
        }
    }

    public String getModelCode() {
        return modelCode;
    }

    /**
     * Any other code, null included, gives -1.
     */
    public int getDeviceType() {
        if ("601".equals(getModelCode())) {
            return TYPE_601;
        } else if ("602".equals(getModelCode())) {
            return TYPE_602;
        } else if ("603".equals(getModelCode())) {
            return TYPE_603;
        } else {
            return -1;
        }
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getLocalName() {
        return localName;
    }

    public int getBattery() {
        return battery;
    }

    /**
     * Shifts 1 left by bitPos and masks; bitPos 24 tests 0x01000000.
     */
    public boolean hasCapability(int bitPos) {
        int temp = 1;
        temp <<= bitPos;
        return (capabilityFlags & temp) != 0;
    }

    /**
     * The byte is widened with sign extension before masking, so a negative status tests set for
     * positions above 7 too.
     */
    public boolean hasStatus(int bitPos) {
        int temp = 1;
        temp <<= bitPos;
        return (statusFlags & temp) != 0;
    }

    /**
     * bitPos 3 gives mask 0b1000: true ORs it in, false ANDs with ~0b1000; the compound assignment
     * narrows back to a byte.
     */
    public void setStatus(int bitPos, boolean value) {
        int temp = 1;
        temp <<= bitPos;
        byte data = this.statusFlags;
        if (value) {
            data |= temp;
        } else {
            data &= (~temp);
        }

        statusFlags = data;
    }

    // parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    public PelbeDexBleDevice(BluetoothDevice device) {
        super(device);
    }

    public PelbeDexBleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        super(device, rssi, scanRecord, timestamp);
    }


    /**
     * Reads must match writeToParcel exactly in order and type, after super has consumed its own
     * fields.
     */
    public PelbeDexBleDevice(Parcel in) {
        super(in);
        deviceKind = in.readByte();
        statusFlags = in.readByte();
        capabilityFlags = in.readInt();
        battery = in.readInt();
        serialNumber = in.readString();
        localName = in.readString();
        modelCode = in.readString();
    }

    public static final Parcelable.Creator<PelbeDexBleDevice> CREATOR = new Parcelable.Creator<PelbeDexBleDevice>() {
        @Override
        public PelbeDexBleDevice createFromParcel(Parcel in) {
            return new PelbeDexBleDevice(in);
        }

        @Override
        public PelbeDexBleDevice[] newArray(int size) {
            return new PelbeDexBleDevice[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields are written first so the parcel constructor can call super(in) before
        // reading these.
        super.writeToParcel(dest, flags);
        dest.writeByte(deviceKind);
        dest.writeByte(statusFlags);
        dest.writeInt(capabilityFlags);
        dest.writeInt(battery);
        dest.writeString(serialNumber);
        dest.writeString(localName);
        dest.writeString(modelCode);
    }
}
