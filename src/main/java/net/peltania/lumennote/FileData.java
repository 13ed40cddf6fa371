/*
 * Holds one file shown under a calendar day: a title and a colour stored as a long.
 * Companion.parse reads it from a JSON object. The extra mask constructor substitutes the same
 * fixed default colour that parse uses when "color" is absent. Equality and hashing compare both
 * title and colour.
 */
package net.peltania.lumennote;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileData {

    @NotNull
    public static final Companion Companion = new Companion(null);

    @NotNull
    public final String title;

    /**
     * A long rather than an int, so the default constant, which exceeds Integer.MAX_VALUE, fits
     * without wrapping.
     */
    public final long color;

    public FileData(@NotNull String title, long color) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.color = color;
    }

    /**
     * Bit 2 of mask replaces the color argument with the default; bit 1 is not checked here, so a
     * title must always be passed.
     */
    public FileData(String title, long color, int mask, DefaultConstructorMarker marker) {
        this(title, (mask & 2) != 0 ? 4294111989L : color);
    }

    /**
     * Bit 1 keeps the current title and bit 2 the current colour; mask 2 therefore copies with a
     * new title only.
     */
    public static FileData copy$default(FileData fileData, String title, long color, int mask, Object unused) {
        if ((mask & 1) != 0) {
            title = fileData.title;
        }
        if ((mask & 2) != 0) {
            color = fileData.color;
        }
        return fileData.copy(title, color);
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

        /**
         * A missing "title" throws JSONException, while a missing or non-numeric "color" falls
         * back to the default through optLong.
         */
        @NotNull
        public final FileData parse(@NotNull JSONObject obj) throws JSONException {
            Intrinsics.checkNotNullParameter(obj, "obj");
            String title = obj.getString("title");
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            return new FileData(title, obj.optLong("color", 4294111989L));
        }
    }
}
