/*
 * Holds the content of the today-schedule widget, a date string and the ordered TodayScheduleItem
 * rows, with a parser from a JSON string. The parser reads the date and schedules keys and passes
 * each schedules element to TodayScheduleItem.parser. A missing key or a malformed item makes
 * parse return null, which the widget factory counts as zero rows. The factory also builds an
 * instance with an empty date and an empty list when nothing is stored.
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

public final class TodayScheduleData {
    @NotNull
    public final String date;
    @NotNull
    public final List<TodayScheduleItem> schedules;
    @NotNull
    public static final TodayScheduleDataParser parser = new TodayScheduleDataParser(null);
    /**
     * Same instance as parser, so both names reach the one stateless parser.
     */
    @NotNull
    public static final TodayScheduleDataParser Companion = parser;

    public TodayScheduleData(@NotNull String date, @NotNull List<TodayScheduleItem> list) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(list, "schedules");
        this.date = date;
        this.schedules = list;
    }

    /**
     * Bit 1 of mask keeps the current date and bit 2 the schedule list. For example, mask 2 swaps
     * the date and keeps the rows.
     */
    public static TodayScheduleData copy$default(TodayScheduleData todayScheduleData, String date, List list, int mask, Object unused) {
        if ((mask & 1) != 0) {
            date = todayScheduleData.date;
        }
        if ((mask & 2) != 0) {
            list = todayScheduleData.schedules;
        }
        return todayScheduleData.copy(date, list);
    }

    @NotNull
    public final String getDate() {
        return this.date;
    }

    @NotNull
    public final List<TodayScheduleItem> getSchedules() {
        return this.schedules;
    }

    @NotNull
    public final TodayScheduleData copy(@NotNull String date, @NotNull List<TodayScheduleItem> list) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(list, "schedules");
        return new TodayScheduleData(date, list);
    }

    @NotNull
    public final String getDateText() {
        return this.date;
    }

    /**
     * Same list as getSchedules. The widget factory uses this name for counting and for picking
     * rows.
     */
    @NotNull
    public final List<TodayScheduleItem> getScheduleItems() {
        return this.schedules;
    }

    @Override
    @NotNull
    public String toString() {
        return "TodayScheduleData(date=" + this.date + ", schedules=" + this.schedules + ")";
    }

    @Override
    public int hashCode() {
        // Combines date and list hashes with multiplier 31, matching the two fields equals
        // compares.
        return (this.date.hashCode() * 31) + this.schedules.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodayScheduleData)) {
            return false;
        }
        TodayScheduleData todayScheduleData = (TodayScheduleData) obj;
        return Intrinsics.areEqual(this.date, todayScheduleData.date) && Intrinsics.areEqual(this.schedules, todayScheduleData.schedules);
    }

    public static final class TodayScheduleDataParser {
        public TodayScheduleDataParser() {
        }

        public TodayScheduleDataParser(DefaultConstructorMarker marker) {
            this();
        }

        @Nullable
        public final TodayScheduleData parse(@Nullable String json) {
            // A null input yields null, which the factory then treats as having no rows.
            if (json == null) {
                return null;
            }
            try {
                JSONObject rootObj = new JSONObject(json);
                String date = rootObj.getString("date");
                JSONArray schedulesArray = rootObj.getJSONArray("schedules");
                List<TodayScheduleItem> list = new ArrayList<>();
                int length = schedulesArray.length();
                // Items keep their JSON order, which becomes the row order of the widget.
                for (int i = 0; i < length; i++) {
                    JSONObject scheduleObj = schedulesArray.getJSONObject(i);
                    TodayScheduleItem.TodayScheduleItemParser todayScheduleItemParser = TodayScheduleItem.parser;
                    Intrinsics.checkNotNull(scheduleObj);
                    list.add(todayScheduleItemParser.parse(scheduleObj));
                }
                Intrinsics.checkNotNull(date);
                return new TodayScheduleData(date, list);
            } catch (Exception e) {
                // Any exception, including one thrown by an item parse, is printed and mapped to
                // null. Callers never see a partial list.
                e.printStackTrace();
                return null;
            }
        }
    }
}
