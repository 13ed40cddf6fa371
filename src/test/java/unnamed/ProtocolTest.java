/*
 * Checks the byte-level helpers of the pen protocol on hand-built arrays; the cases pin a frame as
 * a type byte, a little-endian two-byte payload length, then the payload.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    @Test
    public void packetReadsTypeAndPayloadAndRejectsShortFrames() {
        // Length bytes 2,0 give 2, so the trailing 99 is ignored; the two short frames either lack
        // a length or claim four bytes but carry one.
        Packet packet = new Packet(new byte[]{3, 2, 0, 0x1A, 5, 99});
        assertEquals(3, packet.getType());
        assertArrayEquals(new byte[]{0x1A, 5}, packet.getPayload());
        assertThrows(IllegalArgumentException.class, () -> new Packet(new byte[]{3, 0}));
        assertThrows(IllegalArgumentException.class, () -> new Packet(new byte[]{3, 4, 0, 0x1A}));
    }

    @Test
    public void deleteMaskCoversOnlyTheNameAfterHeaderAndCode() {
        byte[] command = CommandFactory.deleteFile("ab".getBytes(StandardCharsets.UTF_8)).toBytes();
        ByteUtils.applyMask(command);
        // Only the name bytes after header 2,3,0 and code 0x0D are XORed with 0x35.
        assertArrayEquals(new byte[]{2, 3, 0, 0x0D, 'a' ^ 0x35, 'b' ^ 0x35}, command);
    }

    @Test
    public void fileListReadsEveryEntry() {
        // Entries follow the 0x01: name length, name, then a four-byte little-endian size read
        // unsigned, so FF FF FF FF gives 4294967295.
        byte[] payload = {0x01, 1, 'x', 4, 0, 0, 0, 2, 'y', 'z', (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        List<ListItem> items = new ModeResponse(Packet.encode(2, payload)).getValue();
        assertEquals(2, items.size());
        assertEquals("x", items.get(0).name);
        assertEquals(4L, items.get(0).size);
        assertEquals("yz", items.get(1).name);
        assertEquals(4294967295L, items.get(1).size);
    }

    @Test
    public void shortsReadInEitherByteOrder() {
        // false reads little-endian, true big-endian.
        assertEquals(0x0102, ByteUtils.readShort(new byte[]{2, 1}, false));
        assertEquals(0x0201, ByteUtils.readShort(new byte[]{2, 1}, true));
    }
}
