/*
 * Describes one grid cell: the day text, whether it belongs to the shown month, a today flag, a
 * has-data flag and the schedules on that day. Its parser builds a cell from one JSON object.
 * ScheduleData.parser calls that parser once per element and catches the JSONException it throws
 * on any missing or mistyped key. The calendar widget factory reads a cell through getDayText,
 * isInCurrentMonth, hasDataFlag and getSchedules. The other getters return the same fields under
 * different names.
 */
package net.peltania.lumennote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScheduleDay {
    @NotNull
    public final String day;
    public final boolean isCurrentMonth;
    public final boolean isToday;
    /**
     * hasData is stored separately from schedules. The calendar widget shows schedules only when
     * this is true and the list is non-empty, so a day with schedules but false here shows none.
     */
    public final boolean hasData;
    @NotNull
    public final List<ScheduleItem> schedules;
    @NotNull
    public static final ScheduleDayParser parser = new ScheduleDayParser(null);

    public ScheduleDay(@NotNull String day, boolean isCurrentMonth, boolean isToday, boolean hasData, @NotNull List<ScheduleItem> schedules) {
        Intrinsics.checkNotNullParameter(day, "day");
        Intrinsics.checkNotNullParameter(schedules, "schedules");
        this.day = day;
        this.isCurrentMonth = isCurrentMonth;
        this.isToday = isToday;
        this.hasData = hasData;
        this.schedules = schedules;
    }

    /**
     * Bit 1 of mask keeps day, 2 isCurrentMonth, 4 isToday, 8 hasData and 16 schedules. For
     * example, mask 30 (2+4+8+16) keeps everything but the passed day.
     */
    public static ScheduleDay copy$default(ScheduleDay scheduleDay, String day, boolean isCurrentMonth, boolean isToday, boolean hasData, List list, int mask, Object unused) {
        if ((mask & 1) != 0) {
            day = scheduleDay.day;
        }
        if ((mask & 2) != 0) {
            isCurrentMonth = scheduleDay.isCurrentMonth;
        }
        if ((mask & 4) != 0) {
            isToday = scheduleDay.isToday;
        }
        if ((mask & 8) != 0) {
            hasData = scheduleDay.hasData;
        }
        if ((mask & 16) != 0) {
            list = scheduleDay.schedules;
        }
        return scheduleDay.copy(day, isCurrentMonth, isToday, hasData, list);
    }

    @NotNull
    public final String getDay() {
        return this.day;
    }

    public final boolean isCurrentMonth() {
        return this.isCurrentMonth;
    }

    public final boolean isToday() {
        return this.isToday;
    }

    public final boolean hasData() {
        return this.hasData;
    }

    @NotNull
    public final List<ScheduleItem> getScheduleList() {
        return this.schedules;
    }

    @NotNull
    public final ScheduleDay copy(@NotNull String day, boolean isCurrentMonth, boolean isToday, boolean hasData, @NotNull List<ScheduleItem> list) {
        Intrinsics.checkNotNullParameter(day, "day");
        Intrinsics.checkNotNullParameter(list, "schedules");
        return new ScheduleDay(day, isCurrentMonth, isToday, hasData, list);
    }

    @NotNull
    public final String getDayText() {
        return this.day;
    }

    public final boolean hasDataFlag() {
        return this.hasData;
    }

    @NotNull
    public final List<ScheduleItem> getSchedules() {
        return this.schedules;
    }

    public final boolean isInCurrentMonth() {
        return this.isCurrentMonth;
    }

    public final boolean isTodayFlag() {
        return this.isToday;
    }

    @Override
    @NotNull
    public String toString() {
        return "ScheduleDay(day=" + this.day + ", isCurrentMonth=" + this.isCurrentMonth + ", isToday=" + this.isToday + ", hasData=" + this.hasData + ", schedules=" + this.schedules + ")";
    }

    @Override
    public int hashCode() {
        // Folds the five field hashes with multiplier 31, in the same order that equals compares
        // them.
        return (((((((this.day.hashCode() * 31) + Boolean.hashCode(this.isCurrentMonth)) * 31) + Boolean.hashCode(this.isToday)) * 31) + Boolean.hashCode(this.hasData)) * 31) + this.schedules.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScheduleDay)) {
            return false;
        }
        ScheduleDay scheduleDay = (ScheduleDay) obj;
        return Intrinsics.areEqual(this.day, scheduleDay.day) && this.isCurrentMonth == scheduleDay.isCurrentMonth && this.isToday == scheduleDay.isToday && this.hasData == scheduleDay.hasData && Intrinsics.areEqual(this.schedules, scheduleDay.schedules);
    }

    public static final class ScheduleDayParser {
        public ScheduleDayParser() {
        }

        public ScheduleDayParser(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ScheduleDay parse(@NotNull JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(jsonObject, "json");
            // All five keys are required. A missing key throws here instead of falling back to a
            // default.
            String day = jsonObject.getString("day");
            boolean isCurrentMonth = jsonObject.getBoolean("isCurrentMonth");
            boolean isToday = jsonObject.getBoolean("isToday");
            boolean hasData = jsonObject.getBoolean("hasData");
            JSONArray schedulesArray = jsonObject.getJSONArray("schedules");
            List<ScheduleItem> schedules = new ArrayList<>();
            int length = schedulesArray.length();
            // Schedules keep their JSON order, which decides which two the calendar widget draws.
            for (int i = 0; i < length; i++) {
                JSONObject scheduleObj = schedulesArray.getJSONObject(i);
                ScheduleItem.ScheduleItemParser scheduleItemParser = ScheduleItem.parser;
                Intrinsics.checkNotNull(scheduleObj);
                schedules.add(scheduleItemParser.parse(scheduleObj));
            }
            Intrinsics.checkNotNull(day);
            return new ScheduleDay(day, isCurrentMonth, isToday, hasData, schedules);
        }
    }
}
