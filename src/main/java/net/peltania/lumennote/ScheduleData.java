/*
 * Holds one month of calendar cells: the year and month as text plus the ordered list of
 * ScheduleDay cells, and parses that shape from JSON. The nested parser reads the top-level year,
 * month and days keys. It hands each days element to ScheduleDay.parser, which in turn hands each
 * schedule to ScheduleItem.parser. A JSON error anywhere in that chain makes parse return null, so
 * a single malformed day discards the whole month. The fields are final, the days list is stored
 * as passed, and equality covers all three fields.
 */
package net.peltania.lumennote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScheduleData {
    @NotNull
    public final String year;
    @NotNull
    public final String month;
    @NotNull
    public final List<ScheduleDay> days;
    @NotNull
    public static final ScheduleDataParser parser = new ScheduleDataParser(null);
    @NotNull
    public static final ScheduleDataParser Companion = parser;

    public ScheduleData(@NotNull String year, @NotNull String month, @NotNull List<ScheduleDay> days) {
        Intrinsics.checkNotNullParameter(year, "year");
        Intrinsics.checkNotNullParameter(month, "month");
        Intrinsics.checkNotNullParameter(days, "days");
        this.year = year;
        this.month = month;
        this.days = days;
    }

    /**
     * Bit 1 of mask keeps the current year, bit 2 the month and bit 4 the days. For example, mask
     * 5 keeps year and days and takes the passed month.
     */
    public static ScheduleData copy$default(ScheduleData scheduleData, String year, String month, List list, int mask, Object unused) {
        if ((mask & 1) != 0) {
            year = scheduleData.year;
        }
        if ((mask & 2) != 0) {
            month = scheduleData.month;
        }
        if ((mask & 4) != 0) {
            list = scheduleData.days;
        }
        return scheduleData.copy(year, month, list);
    }

    @NotNull
    public final String getYear() {
        return this.year;
    }

    @NotNull
    public final String getMonth() {
        return this.month;
    }

    @NotNull
    public final List<ScheduleDay> getDays() {
        return this.days;
    }

    @NotNull
    public final ScheduleData copy(@NotNull String year, @NotNull String month, @NotNull List<ScheduleDay> list) {
        Intrinsics.checkNotNullParameter(year, "year");
        Intrinsics.checkNotNullParameter(month, "month");
        Intrinsics.checkNotNullParameter(list, "days");
        return new ScheduleData(year, month, list);
    }

    /**
     * Returns the same list as getDays. The widget factory reads the data through getDayList,
     * getMonthText and getYearText.
     */
    @NotNull
    public final List<ScheduleDay> getDayList() {
        return this.days;
    }

    @NotNull
    public final String getMonthText() {
        return this.month;
    }

    @NotNull
    public final String getYearText() {
        return this.year;
    }

    @Override
    @NotNull
    public String toString() {
        return "ScheduleData(year=" + this.year + ", month=" + this.month + ", days=" + this.days + ")";
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with multiplier 31, matching equals, which compares the
        // same three fields.
        return (((this.year.hashCode() * 31) + this.month.hashCode()) * 31) + this.days.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleData)) {
            return false;
        }
        ScheduleData scheduleData = (ScheduleData) obj;
        return Intrinsics.areEqual(this.year, scheduleData.year) && Intrinsics.areEqual(this.month, scheduleData.month) && Intrinsics.areEqual(this.days, scheduleData.days);
    }

    public static final class ScheduleDataParser {
        public ScheduleDataParser() {
        }

        public ScheduleDataParser(DefaultConstructorMarker marker) {
            this();
        }

        @Nullable
        public final ScheduleData parse(@Nullable String json) {
            // A null input returns null before any JSON is touched.
            if (json == null) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(json);
                // getString, getJSONArray and getJSONObject throw JSONException on a missing key
                // or a wrongly typed element. The catch turns that into a null result.
                String year = obj.getString("year");
                String month = obj.getString("month");
                JSONArray daysArray = obj.getJSONArray("days");
                List<ScheduleDay> days = new ArrayList<>();
                int length = daysArray.length();
                // Days keep their JSON order, and the widget draws them by position.
                for (int i = 0; i < length; i++) {
                    JSONObject dayObj = daysArray.getJSONObject(i);
                    ScheduleDay.ScheduleDayParser scheduleDayParser = ScheduleDay.parser;
                    Intrinsics.checkNotNull(dayObj);
                    days.add(scheduleDayParser.parse(dayObj));
                }
                Intrinsics.checkNotNull(year);
                Intrinsics.checkNotNull(month);
                return new ScheduleData(year, month, days);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
