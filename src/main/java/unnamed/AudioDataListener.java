/*
 * Adds two byte callbacks to DeviceDataListener: transferred file data and data streamed while
 * recording.
 */
package unnamed;

/**
 * Adds the pen's file bytes during a transfer and its record data while recording.
 */
public interface AudioDataListener extends DeviceDataListener {
    void onDeviceFileData(byte[] data);

    void onDeviceRecordData(byte[] data);
}
