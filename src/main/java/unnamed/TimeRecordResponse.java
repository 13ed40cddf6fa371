/*
 * getValue reads four bytes at payload index 1 and getDetail reads four at index 5, both through
 * ByteUtils.readInt as ints.
 */
package unnamed;

/**
 * Storage: [0x02][total:4][free:4], in bytes.
 */
public class TimeRecordResponse extends Response {
    public TimeRecordResponse(byte[] packet) {
        super(packet);
    }

    public int getValue() {
        return ByteUtils.readInt(payload, 1);
    }

    public int getDetail() {
        return ByteUtils.readInt(payload, 5);
    }
}
