/*
 * Wraps a packet of record data; getValue returns the audio bytes after the 0x01 code.
 */
package unnamed;

/**
 * Record data streamed while recording: [0x01][audio bytes].
 */
public class ControlResponseFactory extends Response {
    public ControlResponseFactory(byte[] packet) {
        super(packet);
    }

    public byte[] getValue() {
        return bytesAfterCode();
    }
}
