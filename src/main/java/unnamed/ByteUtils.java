/*
 * Byte helpers for the pen protocol: masking encoded commands, chunking, and little-endian or
 * big-endian reads and writes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ByteUtils {
    /**
     * XOR key for masked values, the same key the pen's advertisement uses.
     */
    public static final int MASK = 0x35;

    private ByteUtils() {
    }

    /**
     * Masks an encoded command in place: every byte after the header and the code.
     */
    public static void applyMask(byte[] command) {
        // The header and the code byte stay clear, and XOR with the same key a second time
        // restores the bytes.
        for (int index = Packet.HEADER_SIZE + 1; index < command.length; index++) {
            command[index] ^= MASK;
        }
    }

    public static List<byte[]> split(byte[] data, int size) {
        List<byte[]> parts = new ArrayList<>();
        // Ten bytes with size 4 give parts of 4, 4 and 2 bytes; empty data gives an empty list.
        for (int from = 0; from < data.length; from += size) {
            parts.add(Arrays.copyOfRange(data, from, Math.min(data.length, from + size)));
        }
        return parts;
    }

    public static short readShort(byte[] bytes, boolean bigEndian) {
        if (bigEndian) {
            return (short) ((bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF));
        }
        // Little-endian: bytes 0x34, 0x12 give 0x1234.
        return (short) ((bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF));
    }

    /**
     * Little-endian int from the first four bytes.
     */
    public static int readInt(byte[] bytes) {
        return readInt(bytes, 0);
    }

    public static int readInt(byte[] bytes, int offset) {
        // Bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678; the & 0xFF keeps sign bits out of the
        // higher bytes.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8
                | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    public static byte[] intBytes(int value) {
        // The inverse of readInt: the low byte comes first.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
