package net.peltania.lumennote;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.df3;
import unnamed.o61;
import unnamed.pe4;
import unnamed.pf4;

/**
 * One file shown on a calendar day. The title is required. The color is a long that the widget
 * formats with "#%08X", which gives eight hex digits for values up to 0xFFFFFFFF.
 */
public final class FileData {

    @pe4
    public static final Companion Companion = new Companion(null);

    @pe4
    public final String title;

    public final long color;

    public FileData(@pe4 String title, long color) {
        df3.p(title, "title");
        this.title = title;
        this.color = color;
    }

    /**
     * Bit 2 of the mask selects the default color. It must match the default in parse, or records
     * built with the default color would differ from parsed ones.
     */
    public FileData(String title, long j, int i, o61 o61) {
        this(title, (i & 2) != 0 ? 4294111989L : j);
    }

    public static FileData copy$default(FileData fileData, String str, long j, int i, Object obj) {
        if ((i & 1) != 0) {
            str = fileData.title;
        }
        if ((i & 2) != 0) {
            j = fileData.color;
        }
        return fileData.copy(str, j);
    }

    @pe4
    public final String component1() {
        return this.title;
    }

    public final long component2() {
        return this.color;
    }

    @pe4
    public final FileData copy(@pe4 String title, long color) {
        df3.p(title, "title");
        return new FileData(title, color);
    }

    @Override
    public boolean equals(@pf4 Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileData)) {
            return false;
        }
        FileData other2 = (FileData) other;
        if (!df3.g(this.title, other2.title) || this.color != other2.color) {
            return false;
        }
        return true;
    }

    public final long getColor() {
        return this.color;
    }

    @pe4
    public final String getTitle() {
        return this.title;
    }

    /**
     * getColorArgb and getTitleText return the same fields as getColor and getTitle.
     */
    public final long getColorArgb() {
        return this.color;
    }

    @pe4
    public final String getTitleText() {
        return this.title;
    }

    @Override
    public int hashCode() {
        return (this.title.hashCode() * 31) + Long.hashCode(this.color);
    }

    @Override
    @pe4
    public String toString() {
        return "FileData(title=" + this.title + ", color=" + this.color + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(o61 constructorMarker) {
            this();
        }

        @pe4
        public final FileData parse(@pe4 JSONObject obj) throws JSONException {
            df3.p(obj, "obj");
            String string = obj.getString("title");
            df3.o(string, "getString(...)");
            // A missing "color" gets the same default as the constructor with the default bit set.
            return new FileData(string, obj.optLong("color", 4294111989L));
        }
    }
}
