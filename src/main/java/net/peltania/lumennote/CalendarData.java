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
 * One month grid as stored by the widget data. Year and month are kept as text and parsed as
 * integers only when a cell checks for today. The month is 1-based, for example "03" or "3" for
 * March.
 */
public final class CalendarData {

    @pe4
    public static final Companion Companion = new Companion(null);

    @pe4
    public final List<DayData> days;

    @pe4
    public final String month;

    @pe4
    public final String year;

    public CalendarData(@pe4 String year, @pe4 String month, @pe4 List<DayData> days) {
        df3.p(year, "year");
        df3.p(month, "month");
        df3.p(days, "days");
        this.year = year;
        this.month = month;
        this.days = days;
    }

    /**
     * Bit 1 keeps the current year, bit 2 the month and bit 4 the days. For example, mask 5
     * replaces only the month.
     */
    public static CalendarData copy$default(CalendarData calendarData, String str, String str2, List list, int i, Object obj) {
        if ((i & 1) != 0) {
            str = calendarData.year;
        }
        if ((i & 2) != 0) {
            str2 = calendarData.month;
        }
        if ((i & 4) != 0) {
            list = calendarData.days;
        }
        return calendarData.copy(str, str2, list);
    }

    @pe4
    public final String component1() {
        return this.year;
    }

    @pe4
    public final String component2() {
        return this.month;
    }

    @pe4
    public final List<DayData> component3() {
        return this.days;
    }

    @pe4
    public final CalendarData copy(@pe4 String year, @pe4 String month, @pe4 List<DayData> days) {
        df3.p(year, "year");
        df3.p(month, "month");
        df3.p(days, "days");
        return new CalendarData(year, month, days);
    }

    @Override
    public boolean equals(@pf4 Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CalendarData)) {
            return false;
        }
        CalendarData other2 = (CalendarData) other;
        // Days are compared element by element, so two grids with equal DayData in the same order
        // are equal.
        if (!df3.g(this.year, other2.year) || !df3.g(this.month, other2.month) || !df3.g(this.days, other2.days)) {
            return false;
        }
        return true;
    }

    @pe4
    public final List<DayData> getDays() {
        return this.days;
    }

    @pe4
    public final String getMonth() {
        return this.month;
    }

    @pe4
    public final String getYear() {
        return this.year;
    }

    /**
     * getDayList, getMonthLabel and getYearLabel return the same fields as getDays, getMonth and
     * getYear.
     */
    @pe4
    public final List<DayData> getDayList() {
        return this.days;
    }

    @pe4
    public final String getMonthLabel() {
        return this.month;
    }

    @pe4
    public final String getYearLabel() {
        return this.year;
    }

    @Override
    public int hashCode() {
        return (((this.year.hashCode() * 31) + this.month.hashCode()) * 31) + this.days.hashCode();
    }

    @Override
    @pe4
    public String toString() {
        return "CalendarData(year=" + this.year + ", month=" + this.month + ", days=" + this.days + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(o61 constructorMarker) {
            this();
        }

        /**
         * Returns null for null input and for any failure. This includes a missing "days", "year"
         * or "month" key, non-object entries, and a day that DayData rejects. One bad day discards
         * the whole month.
         */
        @pf4
        public final CalendarData parse(@pf4 String jsonStr) {
            if (jsonStr == null) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(jsonStr);
                ArrayList<DayData> days = new ArrayList<>();
                JSONArray daysArray = obj.getJSONArray("days");
                daysArray.length();
                int length = daysArray.length();
                for (int i = 0; i < length; i++) {
                    DayData.Companion companion = DayData.Companion;
                    JSONObject dayObject = daysArray.getJSONObject(i);
                    df3.o(dayObject, "getJSONObject(...)");
                    days.add(companion.parse(dayObject));
                }
                String yearText = obj.getString("year");
                df3.o(yearText, "getString(...)");
                String monthText = obj.getString("month");
                df3.o(monthText, "getString(...)");
                CalendarData result = new CalendarData(yearText, monthText, days);
                result.getYear();
                result.getMonth();
                result.getDays().size();
                return result;
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                return null;
            }
        }
    }
}
