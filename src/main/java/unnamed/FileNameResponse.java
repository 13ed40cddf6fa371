/*
 * Decodes a file-name packet; getValue decodes payload bytes from index 1 to the end as UTF-8.
 */
package unnamed;

/**
 * Name of the file a transfer sends: [0x03][UTF-8 name].
 */
public class FileNameResponse extends Response {
    public FileNameResponse(byte[] packet) {
        super(packet);
    }

    public String getValue() {
        return textAfterCode(1);
    }
}
