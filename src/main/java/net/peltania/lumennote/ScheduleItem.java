/*
 * Holds one schedule entry, a title, an integer status and a color kept as a long, plus a parser
 * for one JSON object. The color is a long because ARGB values above 0x7FFFFFFF, such as opaque
 * 0xFF3366CC (4281558732), arrive as positive JSON numbers that do not fit in an int. The calendar
 * factory narrows the color with an int cast before setting a background. That factory draws
 * status 1 as a green dot and any other value as orange.
 */
package net.peltania.lumennote;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScheduleItem {
    @NotNull
    public final String title;
    public final int status;
    public final long color;
    @NotNull
    public static final ScheduleItemParser parser = new ScheduleItemParser(null);

    public ScheduleItem(@NotNull String title, int status, long color) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.status = status;
        this.color = color;
    }

    /**
     * Bit 1 of mask keeps title, 2 status and 4 color. For example, mask 6 keeps status and color
     * and takes the passed title.
     */
    public static ScheduleItem copy$default(ScheduleItem scheduleItem, String title, int status, long color, int mask, Object unused) {
        if ((mask & 1) != 0) {
            title = scheduleItem.title;
        }
        if ((mask & 2) != 0) {
            status = scheduleItem.status;
        }
        if ((mask & 4) != 0) {
            color = scheduleItem.color;
        }
        return scheduleItem.copy(title, status, color);
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    public final int getStatus() {
        return this.status;
    }

    public final long getColor() {
        return this.color;
    }

    @NotNull
    public final ScheduleItem copy(@NotNull String title, int status, long color) {
        Intrinsics.checkNotNullParameter(title, "title");
        return new ScheduleItem(title, status, color);
    }

    public final long getColorValue() {
        return this.color;
    }

    public final int getStatusValue() {
        return this.status;
    }

    @NotNull
    public final String getTitleText() {
        return this.title;
    }

    @Override
    @NotNull
    public String toString() {
        return "ScheduleItem(title=" + this.title + ", status=" + this.status + ", color=" + this.color + ")";
    }

    @Override
    public int hashCode() {
        // Combines the hashes of title, status and color with multiplier 31, consistent with
        // equals.
        return (((this.title.hashCode() * 31) + Integer.hashCode(this.status)) * 31) + Long.hashCode(this.color);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleItem)) {
            return false;
        }
        ScheduleItem scheduleItem = (ScheduleItem) obj;
        return Intrinsics.areEqual(this.title, scheduleItem.title) && this.status == scheduleItem.status && this.color == scheduleItem.color;
    }

    public static final class ScheduleItemParser {
        public ScheduleItemParser() {
        }

        public ScheduleItemParser(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ScheduleItem parse(@NotNull JSONObject json) throws JSONException {
            // Throws JSONException when title, status or color is missing. ScheduleData.parser
            // catches it, which voids the whole month.
            Intrinsics.checkNotNullParameter(json, "json");
            String title = json.getString("title");
            int status = json.getInt("status");
            // getLong keeps values such as 4281558732 that exceed Integer.MAX_VALUE.
            long color = json.getLong("color");
            Intrinsics.checkNotNull(title);
            return new ScheduleItem(title, status, color);
        }
    }
}
