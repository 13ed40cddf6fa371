/*
 * Frames and unframes the pen's packets. The constructor checks a raw packet against its header
 * and copies out the payload. payloadLength reads the header alone, so a stream reader can size
 * the rest of a packet before reading it. encode builds the bytes to send in the same layout.
 */
package unnamed;

import java.util.Arrays;

/**
 * The pen's wire format, both ways: one type byte, the payload length as two bytes (low byte
 * first), then the payload. payload[0] is the code within the type; numbers are little-endian.
 */
public class Packet {
    public static final int HEADER_SIZE = 3;
    private final int type;
    private final byte[] payload;

    public Packet(byte[] bytes) {
        if (bytes.length < HEADER_SIZE) {
            throw new IllegalArgumentException("packet shorter than its header");
        }
        int length = payloadLength(bytes);
        if (bytes.length < HEADER_SIZE + length) {
            throw new IllegalArgumentException("packet shorter than its length " + length);
        }
        type = bytes[0] & 0xFF;
        // Bytes past the declared length are ignored, and the copy keeps the payload separate from
        // the caller's array.
        payload = Arrays.copyOfRange(bytes, HEADER_SIZE, HEADER_SIZE + length);
    }

    /**
     * The payload length a packet's header gives.
     */
    public static int payloadLength(byte[] header) {
        // Example: header bytes 05 10 01 give 0x10 | 0x01 << 8 = 272 payload bytes. The masks keep
        // bytes above 0x7F from turning negative.
        return (header[1] & 0xFF) | (header[2] & 0xFF) << 8;
    }

    public static byte[] encode(int type, byte[] payload) {
        byte[] bytes = new byte[HEADER_SIZE + payload.length];
        bytes[0] = (byte) type;
        // Writes the low byte, then the high byte, matching payloadLength; for example, a length
        // of 300 gives 0x2C followed by 0x01.
        bytes[1] = (byte) payload.length;
        bytes[2] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, bytes, HEADER_SIZE, payload.length);
        return bytes;
    }

    public int getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }
}
