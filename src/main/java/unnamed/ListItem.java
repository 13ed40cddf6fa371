/*
 * Immutable name and size pair built by ModeResponse. The size is a long so that unsigned 32-bit
 * sizes stay positive.
 */
package unnamed;

/**
 * One file in the pen's file list.
 */
public class ListItem {
    public final String name;
    public final long size;

    public ListItem(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
