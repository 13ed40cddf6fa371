/*
 * Wraps one byte array so that writeDataList can queue it as a single write.
 */
package unnamed;

/** One packet of writeDataList. */
public class DataPacket {
    public final byte[] data;

    public DataPacket(byte[] data) {
        this.data = data;
    }
}
