package net.peltania.lumennote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.df3;
import unnamed.o61;
import unnamed.pe4;
import unnamed.pf4;

/**
 * Month payload: year and month as text, plus the day cells in display order. Equality and the
 * hash cover all three fields.
 */
public final class ScheduleData {
    @pe4
    public final String year;
    @pe4
    public final String month;
    @pe4
    public final List<ScheduleDay> days;
    @pe4
    public static final ScheduleDataParser parser = new ScheduleDataParser(null);
    @pe4
    public static final ScheduleDataParser Companion = parser;

    /**
     * The list is stored by reference, not copied. Later changes to it show through getDays and
     * getDayList.
     */
    public ScheduleData(@pe4 String year, @pe4 String month, @pe4 List<ScheduleDay> days) {
        df3.p(year, "year");
        df3.p(month, "month");
        df3.p(days, "days");
        this.year = year;
        this.month = month;
        this.days = days;
    }

    /**
     * Each set mask bit keeps the current value instead of the argument: 1 year, 2 month, 4 days.
     * Mask 5 therefore replaces only the month.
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

    @pe4
    public final String getYear() {
        return this.year;
    }

    @pe4
    public final String getMonth() {
        return this.month;
    }

    @pe4
    public final List<ScheduleDay> getDays() {
        return this.days;
    }

    @pe4
    public final ScheduleData copy(@pe4 String year, @pe4 String month, @pe4 List<ScheduleDay> list) {
        df3.p(year, "year");
        df3.p(month, "month");
        df3.p(list, "days");
        return new ScheduleData(year, month, list);
    }

    /**
     * getDayList, getMonthText and getYearText return the same fields as getDays, getMonth and
     * getYear.
     */
    @pe4
    public final List<ScheduleDay> getDayList() {
        return this.days;
    }

    @pe4
    public final String getMonthText() {
        return this.month;
    }

    @pe4
    public final String getYearText() {
        return this.year;
    }

    @Override
    @pe4
    public String toString() {
        return "ScheduleData(year=" + this.year + ", month=" + this.month + ", days=" + this.days + ")";
    }

    @Override
    public int hashCode() {
        return (((this.year.hashCode() * 31) + this.month.hashCode()) * 31) + this.days.hashCode();
    }

    @Override
    public boolean equals(@pf4 Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleData)) {
            return false;
        }
        ScheduleData scheduleData = (ScheduleData) obj;
        return df3.g(this.year, scheduleData.year) && df3.g(this.month, scheduleData.month) && df3.g(this.days, scheduleData.days);
    }

    public static final class ScheduleDataParser {
        public ScheduleDataParser() {
        }

        public ScheduleDataParser(o61 marker) {
            this();
        }

        @pf4
        public final ScheduleData parse(@pf4 String json) {
            // A null argument, a missing key, a wrong type or one bad day entry all return null
            // for the whole payload rather than a partial one.
            if (json == null) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(json);
                String year = obj.getString("year");
                String month = obj.getString("month");
                JSONArray daysArray = obj.getJSONArray("days");
                List<ScheduleDay> days = new ArrayList<>();
                int length = daysArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject dayObj = daysArray.getJSONObject(i);
                    ScheduleDay.ScheduleDayParser scheduleDayParser = ScheduleDay.parser;
                    df3.m(dayObj);
                    days.add(scheduleDayParser.parse(dayObj));
                }
                df3.m(year);
                df3.m(month);
                return new ScheduleData(year, month, days);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
