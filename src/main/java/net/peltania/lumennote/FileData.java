package net.peltania.lumennote;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file shown on a calendar day. The title is required. The color is a long that the widget
 * formats with "#%08X", which gives eight hex digits for values up to 0xFFFFFFFF.
 */
public final class FileData {

    @NotNull
    public static final Companion Companion = new Companion(null);

    @NotNull
    public final String title;

    public final long color;

    public FileData(@NotNull String title, long color) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.color = color;
    }

    /**
     * Bit 2 of the mask selects the default color. It must match the default in parse, or records
     * built with the default color would differ from parsed ones.
     */
    public FileData(String title, long j, int i, DefaultConstructorMarker DefaultConstructorMarker) {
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

    @NotNull
    public final String component1() {
        return this.title;
    }

    public final long component2() {
        return this.color;
    }

    @NotNull
    public final FileData copy(@NotNull String title, long color) {
        Intrinsics.checkNotNullParameter(title, "title");
        return new FileData(title, color);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FileData)) {
            return false;
        }
        FileData other2 = (FileData) other;
        if (!Intrinsics.areEqual(this.title, other2.title) || this.color != other2.color) {
            return false;
        }
        return true;
    }

    public final long getColor() {
        return this.color;
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    /**
     * getColorArgb and getTitleText return the same fields as getColor and getTitle.
     */
    public final long getColorArgb() {
        return this.color;
    }

    @NotNull
    public final String getTitleText() {
        return this.title;
    }

    @Override
    public int hashCode() {
        return (this.title.hashCode() * 31) + Long.hashCode(this.color);
    }

    @Override
    @NotNull
    public String toString() {
        return "FileData(title=" + this.title + ", color=" + this.color + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        @NotNull
        public final FileData parse(@NotNull JSONObject obj) throws JSONException {
            Intrinsics.checkNotNullParameter(obj, "obj");
            String string = obj.getString("title");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            // A missing "color" gets the same default as the constructor with the default bit set.
            return new FileData(string, obj.optLong("color", 4294111989L));
        }
    }
}
