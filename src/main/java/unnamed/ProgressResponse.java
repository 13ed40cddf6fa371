/*
 * Decodes a transfer-state packet; getValue returns the signed byte at payload[1] with no mapping
 * applied.
 */
package unnamed;

/**
 * Transfer state: [0x05][state], 4 running, 0 done, anything else aborted.
 */
public class ProgressResponse extends Response {
    public ProgressResponse(byte[] packet) {
        super(packet);
    }

    public int getValue() {
        return payload[1];
    }
}
