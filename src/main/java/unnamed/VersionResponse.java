/*
 * getValue decodes payload bytes 1 to the end as UTF-8; a payload holding only the code gives an
 * empty string.
 */
package unnamed;

/**
 * Firmware version text: [0x0B][UTF-8 text].
 */
public class VersionResponse extends Response {
    public VersionResponse(byte[] packet) {
        super(packet);
    }

    public String getValue() {
        return textAfterCode(1);
    }
}
