/*
 * Subclasses pass the raw packet here. The constructor strips the three-byte header through
 * Packet, so payload[0] is the code and the fields start at index 1.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base of the response classes: the payload of one packet, whose first byte is the code.
 */
public abstract class Response {
    protected final byte[] payload;

    protected Response(byte[] packet) {
        // Packet throws IllegalArgumentException for a packet shorter than its header or its
        // declared length, so a bad packet fails at construction.
        payload = new Packet(packet).getPayload();
    }

    protected byte[] bytesAfterCode() {
        return Arrays.copyOfRange(payload, 1, payload.length);
    }

    /**
     * An offset equal to the payload length gives an empty string.
     */
    protected String textAfterCode(int offset) {
        return new String(payload, offset, payload.length - offset, StandardCharsets.UTF_8);
    }
}
