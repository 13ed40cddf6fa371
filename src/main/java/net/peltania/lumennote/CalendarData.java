/*
 * Holds one month of a calendar as a year string, a month string and an ordered list of DayData,
 * and builds it from JSON. Companion.parse reads the top-level "days" array and hands each element
 * to DayData.Companion.parse. It then reads "year" and "month" and wraps all three in an object
 * with final fields. Equality, hashing and copying go field by field over year, month and days, so
 * two instances built from the same JSON compare equal when their day lists do.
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

public final class CalendarData {

    @NotNull
    public static final Companion Companion = new Companion(null);

    /**
     * The list is stored as passed in, not copied; CalendarWidgetFactory uses its size as the
     * widget item count and its indices as cell positions.
     */
    @NotNull
    public final List<DayData> days;

    @NotNull
    public final String month;

    @NotNull
    public final String year;

    public CalendarData(@NotNull String year, @NotNull String month, @NotNull List<DayData> days) {
        Intrinsics.checkNotNullParameter(year, "year");
        Intrinsics.checkNotNullParameter(month, "month");
        Intrinsics.checkNotNullParameter(days, "days");
        this.year = year;
        this.month = month;
        this.days = days;
    }

    /**
     * Each argument whose bit is set in mask is replaced by the existing instance's value: bit 1
     * for year, bit 2 for month, bit 4 for days. For example, mask 5 keeps the year and days and
     * takes only the new month.
     */
    public static CalendarData copy$default(CalendarData calendarData, String year, String month, List list, int mask, Object unused) {
        if ((mask & 1) != 0) {
            year = calendarData.year;
        }
        if ((mask & 2) != 0) {
            month = calendarData.month;
        }
        if ((mask & 4) != 0) {
            list = calendarData.days;
        }
        return calendarData.copy(year, month, list);
    }

    /**
     * component1 to component3 return year, month and days in constructor order, which is the
     * order positional destructuring relies on.
     */
    @NotNull
    public final String component1() {
        return this.year;
    }

    @NotNull
    public final String component2() {
        return this.month;
    }

    @NotNull
    public final List<DayData> component3() {
        return this.days;
    }

    @NotNull
    public final CalendarData copy(@NotNull String year, @NotNull String month, @NotNull List<DayData> days) {
        Intrinsics.checkNotNullParameter(year, "year");
        Intrinsics.checkNotNullParameter(month, "month");
        Intrinsics.checkNotNullParameter(days, "days");
        return new CalendarData(year, month, days);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CalendarData)) {
            return false;
        }
        CalendarData other2 = (CalendarData) other;
        if (!Intrinsics.areEqual(this.year, other2.year) || !Intrinsics.areEqual(this.month, other2.month) || !Intrinsics.areEqual(this.days, other2.days)) {
            return false;
        }
        return true;
    }

    @NotNull
    public final List<DayData> getDays() {
        return this.days;
    }

    @NotNull
    public final String getMonth() {
        return this.month;
    }

    @NotNull
    public final String getYear() {
        return this.year;
    }

    /**
     * getDayList, getMonthLabel and getYearLabel return the same fields as getDays, getMonth and
     * getYear.
     */
    @NotNull
    public final List<DayData> getDayList() {
        return this.days;
    }

    @NotNull
    public final String getMonthLabel() {
        return this.month;
    }

    @NotNull
    public final String getYearLabel() {
        return this.year;
    }

    /**
     * Combines the three field hashes with multiplier 31, in the same order that equals compares
     * them, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        return (((this.year.hashCode() * 31) + this.month.hashCode()) * 31) + this.days.hashCode();
    }

    @Override
    @NotNull
    public String toString() {
        return "CalendarData(year=" + this.year + ", month=" + this.month + ", days=" + this.days + ")";
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns null instead of throwing in two cases: when the string is null, and when any
         * exception occurs while parsing. That covers malformed JSON, a missing or non-array
         * "days", a missing "year" or "month", and a day element that DayData.Companion.parse
         * rejects.
         */
        @Nullable
        public final CalendarData parse(@Nullable String jsonStr) {
            if (jsonStr == null) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(jsonStr);
                ArrayList<DayData> days = new ArrayList<>();
                // One bad element anywhere in "days" aborts the whole month rather than being
                // skipped, because its exception leaves the loop and reaches the catch below.
                JSONArray daysArray = obj.getJSONArray("days");
                daysArray.length();
                int length = daysArray.length();
                for (int i = 0; i < length; i++) {
                    DayData.Companion companion = DayData.Companion;
                    JSONObject dayObject = daysArray.getJSONObject(i);
                    Intrinsics.checkNotNullExpressionValue(dayObject, "getJSONObject(...)");
                    days.add(companion.parse(dayObject));
                }
                // Year and month are kept exactly as the strings given; the widget later parses
                // them as integers to find today's cell.
                String yearText = obj.getString("year");
                Intrinsics.checkNotNullExpressionValue(yearText, "getString(...)");
                String monthText = obj.getString("month");
                Intrinsics.checkNotNullExpressionValue(monthText, "getString(...)");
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
