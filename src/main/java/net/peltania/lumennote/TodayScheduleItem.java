package net.peltania.lumennote;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.df3;
import unnamed.o61;
import unnamed.pe4;
import unnamed.pf4;

/**
 * One row of the today list: title and ARGB color.
 */
public final class TodayScheduleItem {
    @pe4
    public final String title;
    /**
     * A long for the same reason as in ScheduleItem: JSON values such as 4294901760 do not fit an
     * int. Only the low 32 bits are used as the color.
     */
    public final long color;
    @pe4
    public static final TodayScheduleItemParser parser = new TodayScheduleItemParser(null);

    public TodayScheduleItem(@pe4 String title, long color) {
        df3.p(title, "title");
        this.title = title;
        this.color = color;
    }

    /**
     * Mask bits: 1 title, 2 color. A set bit keeps the existing value instead of the argument.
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

    @pe4
    public final String getTitle() {
        return this.title;
    }

    public final long getColor() {
        return this.color;
    }

    @pe4
    public final TodayScheduleItem copy(@pe4 String title, long color) {
        df3.p(title, "title");
        return new TodayScheduleItem(title, color);
    }

    public final long getColorValue() {
        return this.color;
    }

    @pe4
    public final String getTitleText() {
        return this.title;
    }

    @Override
    @pe4
    public String toString() {
        return "TodayScheduleItem(title=" + this.title + ", color=" + this.color + ")";
    }

    @Override
    public int hashCode() {
        return (this.title.hashCode() * 31) + Long.hashCode(this.color);
    }

    @Override
    public boolean equals(@pf4 Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodayScheduleItem)) {
            return false;
        }
        TodayScheduleItem todayScheduleItem = (TodayScheduleItem) obj;
        return df3.g(this.title, todayScheduleItem.title) && this.color == todayScheduleItem.color;
    }

    public static final class TodayScheduleItemParser {
        public TodayScheduleItemParser() {
        }

        public TodayScheduleItemParser(o61 marker) {
            this();
        }

        @pe4
        public final TodayScheduleItem parse(@pe4 JSONObject json) throws JSONException {
            // Both keys are required. A missing one throws JSONException, which
            // TodayScheduleData's parser turns into null for the whole payload.
            df3.p(json, "json");
            String title = json.getString("title");
            long color = json.getLong("color");
            df3.m(title);
            return new TodayScheduleItem(title, color);
        }
    }
}
