/*
 * Decodes a gain packet; getValue returns the signed byte at payload[1], in the range -128 to 127.
 */
package unnamed;

/**
 * Microphone gain: [0x04][gain].
 */
public class GainResponse extends Response {
    public GainResponse(byte[] packet) {
        super(packet);
    }

    public int getValue() {
        return payload[1];
    }
}
