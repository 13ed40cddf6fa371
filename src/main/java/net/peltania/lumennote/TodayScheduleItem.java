/*
 * Holds one row of the today-schedule list, a title and an ARGB color kept as a long, with a
 * parser that reads the title and color keys from one JSON object. TodayScheduleData.parser calls
 * it per element and catches the JSONException thrown when either key is missing, so one bad row
 * voids the whole list.
 */
package net.peltania.lumennote;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TodayScheduleItem {
    @NotNull
    public final String title;
    public final long color;
    @NotNull
    public static final TodayScheduleItemParser parser = new TodayScheduleItemParser(null);

    public TodayScheduleItem(@NotNull String title, long color) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.color = color;
    }

    /**
     * Bit 1 of mask keeps the current title and bit 2 the color. For example, mask 1 keeps the
     * title and takes the passed color.
     */
    public static TodayScheduleItem copy$default(TodayScheduleItem todayScheduleItem, String title, long color, int mask, Object unused) {
        if ((mask & 1) != 0) {
            title = todayScheduleItem.title;
        }
        if ((mask & 2) != 0) {
            color = todayScheduleItem.color;
        }
        return todayScheduleItem.copy(title, color);
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public final long getColor() {
        return this.color;
    }

    @NotNull
    public final TodayScheduleItem copy(@NotNull String title, long color) {
        Intrinsics.checkNotNullParameter(title, "title");
        return new TodayScheduleItem(title, color);
    }

    /**
     * The widget factory casts this to int for setBackgroundColor, keeping the low 32 ARGB bits.
     * For example, 4281558732 becomes -13408564, which is still opaque 0xFF3366CC.
     */
    public final long getColorValue() {
        return this.color;
    }

    @NotNull
    public final String getTitleText() {
        return this.title;
    }

    @Override
    @NotNull
    public String toString() {
        return "TodayScheduleItem(title=" + this.title + ", color=" + this.color + ")";
    }

    @Override
    public int hashCode() {
        // Combines title and color hashes with multiplier 31, consistent with equals.
        return (this.title.hashCode() * 31) + Long.hashCode(this.color);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodayScheduleItem)) {
            return false;
        }
        TodayScheduleItem todayScheduleItem = (TodayScheduleItem) obj;
        return Intrinsics.areEqual(this.title, todayScheduleItem.title) && this.color == todayScheduleItem.color;
    }

    public static final class TodayScheduleItemParser {
        public TodayScheduleItemParser() {
        }

        public TodayScheduleItemParser(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final TodayScheduleItem parse(@NotNull JSONObject json) throws JSONException {
            Intrinsics.checkNotNullParameter(json, "json");
            String title = json.getString("title");
            // getLong holds color values above Integer.MAX_VALUE that a JSON number written from
            // unsigned ARGB can reach.
            long color = json.getLong("color");
            Intrinsics.checkNotNull(title);
            return new TodayScheduleItem(title, color);
        }
    }
}
