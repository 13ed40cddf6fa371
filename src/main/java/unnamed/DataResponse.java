/*
 * Wraps a file chunk packet; getValue returns the bytes that follow the 0x04 code.
 */
package unnamed;

/**
 * One chunk of a transferred file: [0x04][bytes].
 */
public class DataResponse extends Response {
    public DataResponse(byte[] packet) {
        super(packet);
    }

    public byte[] getValue() {
        return bytesAfterCode();
    }
}
