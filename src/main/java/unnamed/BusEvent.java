/*
 * Carries one request as a fixed type plus mutable data and range fields, all null until set.
 */
package unnamed;

/**
 * One request on the bus: its type, optional data bytes and, for TRANSFERFILE, the range.
 */
public class BusEvent {
    private final EventType type;
    private byte[] data;
    /**
     * The range stays as decimal strings; CommandFactory's transfer commands parse them with
     * Integer.parseInt into four little-endian bytes.
     */
    private String fromIndex;
    private String end;

    public BusEvent(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(String fromIndex) {
        this.fromIndex = fromIndex;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
