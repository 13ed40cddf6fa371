/*
 * Joins the argument arrays once, in order, into one array. toBytes puts the code in front of them
 * and hands that payload, with the type, to Packet.encode.
 */
package unnamed;

/**
 * One command to the pen: its packet type, code and arguments.
 */
public class Command {
    private final int type;
    private final int code;
    private final byte[] arguments;

    public Command(int type, int code, byte[]... arguments) {
        this.type = type;
        this.code = code;
        int length = 0;
        for (byte[] argument : arguments) {
            length += argument.length;
        }
        this.arguments = new byte[length];
        int offset = 0;
        for (byte[] argument : arguments) {
            System.arraycopy(argument, 0, this.arguments, offset, argument.length);
            offset += argument.length;
        }
    }

    public byte[] toBytes() {
        // One code byte plus the arguments: transferFile's two four-byte offsets and a 5-byte name
        // give 14 bytes.
        byte[] payload = new byte[1 + arguments.length];
        payload[0] = (byte) code;
        System.arraycopy(arguments, 0, payload, 1, arguments.length);
        return Packet.encode(type, payload);
    }
}
