/*
 * Decodes a record-state packet: getValue is the signed byte at payload[1], and getDetail is the
 * UTF-8 text from index 2 to the end, empty when nothing follows.
 */
package unnamed;

/**
 * Record state: [0x14][state][UTF-8 name of the file being recorded].
 */
public class RecordStateResponse extends Response {
    public RecordStateResponse(byte[] packet) {
        super(packet);
    }

    public int getValue() {
        return payload[1];
    }

    public String getDetail() {
        return textAfterCode(2);
    }
}
