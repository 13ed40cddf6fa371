/*
 * Parses a file-list packet into ListItems by walking length-prefixed entries from payload index 1
 * until the payload ends.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File list: [0x01] then for each file [name length][UTF-8 name][size:4].
 */
public class ModeResponse extends Response {
    public ModeResponse(byte[] packet) {
        super(packet);
    }

    public List<ListItem> getValue() {
        List<ListItem> items = new ArrayList<>();
        int offset = 1;
        while (offset < payload.length) {
            // The mask turns lengths 128 to 255 positive. Example: length byte 03, then "abc",
            // then four size bytes give the name "abc", and the next entry starts at offset + 8.
            int length = payload[offset] & 0xFF;
            String name = new String(payload, offset + 1, length, StandardCharsets.UTF_8);
            // The long mask reads the four bytes as unsigned, so sizes of 2 GiB and above stay
            // positive.
            long size = ByteUtils.readInt(payload, offset + 1 + length) & 0xFFFFFFFFL;
            items.add(new ListItem(name, size));
            offset += 1 + length + 4;
        }
        return items;
    }
}
