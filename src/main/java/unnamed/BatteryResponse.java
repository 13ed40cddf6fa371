/*
 * Reads the level as the unsigned byte after the 0x0D code, so 0xFF gives 255.
 */
package unnamed;

/**
 * Battery level in percent: [0x0D][level].
 */
public class BatteryResponse extends Response {
    public BatteryResponse(byte[] packet) {
        super(packet);
    }

    public int getValue() {
        return payload[1] & 0xFF;
    }
}
