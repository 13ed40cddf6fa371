/*
 * Builds each pen command as a Command with a fixed type and code. Arguments, where there are any,
 * follow the code in the order passed. Queries carry no arguments, so their payload is the code
 * byte alone. The record controls come in pairs, in which each plain code is followed by its Btn
 * variant one higher.
 */
package unnamed;

/**
 * Every command the service sends. Type 0 asks for device values, 1 concerns the recording, 2 the
 * files and 3 controls recording and modes; the pen answers a query with the same type and code.
 */
public final class CommandFactory {
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_FILE = 2;
    public static final int TYPE_CONTROL = 3;

    private CommandFactory() {
    }

    public static Command syncTime(byte[] time) {
        // The time bytes go through unchanged; their layout is up to the caller.
        return new Command(TYPE_DEVICE, 0x01, time);
    }

    public static Command getCapacity() {
        return new Command(TYPE_DEVICE, 0x02);
    }

    public static Command getGain() {
        return new Command(TYPE_DEVICE, 0x04);
    }

    public static Command setGain(byte gain) {
        // The gain is the single byte after code 0x05.
        return new Command(TYPE_DEVICE, 0x05, new byte[]{gain});
    }

    public static Command getDeviceVersion() {
        return new Command(TYPE_DEVICE, 0x0B);
    }

    public static Command getSn() {
        return new Command(TYPE_DEVICE, 0x0C);
    }

    public static Command getCbc() {
        // The pen's answer keeps type 0 and code 0x0D and is read by BatteryResponse.
        return new Command(TYPE_DEVICE, 0x0D);
    }

    public static Command getDeviceState() {
        return new Command(TYPE_DEVICE, 0x10);
    }

    public static Command getRecordTime() {
        return new Command(TYPE_DEVICE, 0x14);
    }

    public static Command openWifi() {
        return new Command(TYPE_DEVICE, 0x15);
    }

    public static Command closeWifi() {
        return new Command(TYPE_DEVICE, 0x16);
    }

    public static Command getRecordFileName() {
        return new Command(TYPE_RECORD, 0x00);
    }

    public static Command getFileList() {
        return new Command(TYPE_FILE, 0x01);
    }

    /**
     * Transfer from a byte offset to the end of the file.
     */
    public static Command transferFileStart(byte[] name, String fromIndex) {
        // The offset is parsed as a decimal int, so a non-number throws NumberFormatException.
        // 1024 becomes 00 04 00 00 and is placed before the name.
        return new Command(TYPE_FILE, 0x03, ByteUtils.intBytes(Integer.parseInt(fromIndex)), name);
    }

    /**
     * Transfer of the bytes from fromIndex up to end.
     */
    public static Command transferFile(byte[] name, String fromIndex, String end) {
        // Both offsets are parsed and written as four little-endian bytes, start then end,
        // followed by the name bytes.
        return new Command(TYPE_FILE, 0x06, ByteUtils.intBytes(Integer.parseInt(fromIndex)),
                ByteUtils.intBytes(Integer.parseInt(end)), name);
    }

    public static Command stopTransfer() {
        return new Command(TYPE_FILE, 0x0A);
    }

    public static Command deleteFile(byte[] name) {
        // The name bytes follow code 0x0D directly, with no length prefix.
        return new Command(TYPE_FILE, 0x0D, name);
    }

    public static Command deleteAllFiles() {
        return new Command(TYPE_FILE, 0x0E);
    }

    public static Command startRecord() {
        // Code 0x01 belongs to the control type here, so it does not clash with syncTime's 0x01 in
        // the device type.
        return new Command(TYPE_CONTROL, 0x01);
    }

    public static Command startBtnRecord() {
        return new Command(TYPE_CONTROL, 0x02);
    }

    public static Command pauseRecord() {
        return new Command(TYPE_CONTROL, 0x03);
    }

    public static Command pauseBtnRecord() {
        return new Command(TYPE_CONTROL, 0x04);
    }

    public static Command continueRecord() {
        return new Command(TYPE_CONTROL, 0x05);
    }

    public static Command continueBtnRecord() {
        return new Command(TYPE_CONTROL, 0x06);
    }

    public static Command stopRecord() {
        return new Command(TYPE_CONTROL, 0x07);
    }

    public static Command stopBtnRecord() {
        return new Command(TYPE_CONTROL, 0x08);
    }

    public static Command appShowState(byte mode) {
        // The mode is the single byte after code 0x1A.
        return new Command(TYPE_CONTROL, 0x1A, new byte[]{mode});
    }
}
