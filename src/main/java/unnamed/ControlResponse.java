/*
 * Wraps a text packet from the pen; getValue takes the text that follows the 0x14 code.
 */
package unnamed;

/**
 * Text the pen sends: [0x14][UTF-8 text].
 */
public class ControlResponse extends Response {
    public ControlResponse(byte[] packet) {
        super(packet);
    }

    public String getValue() {
        return textAfterCode(1);
    }
}
