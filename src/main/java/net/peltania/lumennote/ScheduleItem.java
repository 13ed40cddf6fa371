package net.peltania.lumennote;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.df3;
import unnamed.o61;
import unnamed.pe4;
import unnamed.pf4;

/**
 * One schedule entry in a calendar cell: title, status code and ARGB color.
 */
public final class ScheduleItem {
    @pe4
    public final String title;
    /**
     * In the calendar cell, status 1 draws a green dot and any other value an orange one.
     */
    public final int status;
    /**
     * Held as a long because JSON color values above 2^31 - 1, such as 4294901760 for 0xFFFF0000,
     * do not fit an int. The factory casts to int to get the signed ARGB value.
     */
    public final long color;
    @pe4
    public static final ScheduleItemParser parser = new ScheduleItemParser(null);

    public ScheduleItem(@pe4 String title, int status, long color) {
        df3.p(title, "title");
        this.title = title;
        this.status = status;
        this.color = color;
    }

    /**
     * Mask bits: 1 title, 2 status, 4 color. A set bit keeps the existing value instead of the
     * argument.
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

    @pe4
    public final String getTitle() {
        return this.title;
    }

    public final int getStatus() {
        return this.status;
    }

    public final long getColor() {
        return this.color;
    }

    @pe4
    public final ScheduleItem copy(@pe4 String title, int status, long color) {
        df3.p(title, "title");
        return new ScheduleItem(title, status, color);
    }

    public final long getColorValue() {
        return this.color;
    }

    public final int getStatusValue() {
        return this.status;
    }

    @pe4
    public final String getTitleText() {
        return this.title;
    }

    @Override
    @pe4
    public String toString() {
        return "ScheduleItem(title=" + this.title + ", status=" + this.status + ", color=" + this.color + ")";
    }

    @Override
    public int hashCode() {
        return (((this.title.hashCode() * 31) + Integer.hashCode(this.status)) * 31) + Long.hashCode(this.color);
    }

    @Override
    public boolean equals(@pf4 Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleItem)) {
            return false;
        }
        ScheduleItem scheduleItem = (ScheduleItem) obj;
        return df3.g(this.title, scheduleItem.title) && this.status == scheduleItem.status && this.color == scheduleItem.color;
    }

    public static final class ScheduleItemParser {
        public ScheduleItemParser() {
        }

        public ScheduleItemParser(o61 marker) {
            this();
        }

        @pe4
        public final ScheduleItem parse(@pe4 JSONObject json) throws JSONException {
            // title, status and color are all required. A missing or mistyped key throws
            // JSONException to the caller.
            df3.p(json, "json");
            String title = json.getString("title");
            int status = json.getInt("status");
            long color = json.getLong("color");
            df3.m(title);
            return new ScheduleItem(title, status, color);
        }
    }
}
