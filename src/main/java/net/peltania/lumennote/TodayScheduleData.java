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
 * Payload for the today list widget: a date label and the entries in display order.
 */
public final class TodayScheduleData {
    @pe4
    public final String date;
    @pe4
    public final List<TodayScheduleItem> schedules;
    @pe4
    public static final TodayScheduleDataParser parser = new TodayScheduleDataParser(null);
    @pe4
    public static final TodayScheduleDataParser Companion = parser;

    /**
     * The list is stored by reference, not copied, so later changes to it are visible through both
     * getters.
     */
    public TodayScheduleData(@pe4 String date, @pe4 List<TodayScheduleItem> list) {
        df3.p(date, "date");
        df3.p(list, "schedules");
        this.date = date;
        this.schedules = list;
    }

    /**
     * Mask bits: 1 date, 2 schedules. A set bit keeps the existing value, so mask 2 changes only
     * the date.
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

    @pe4
    public final String getDate() {
        return this.date;
    }

    @pe4
    public final List<TodayScheduleItem> getSchedules() {
        return this.schedules;
    }

    @pe4
    public final TodayScheduleData copy(@pe4 String date, @pe4 List<TodayScheduleItem> list) {
        df3.p(date, "date");
        df3.p(list, "schedules");
        return new TodayScheduleData(date, list);
    }

    /**
     * getDateText and getScheduleItems return the same fields as getDate and getSchedules.
     */
    @pe4
    public final String getDateText() {
        return this.date;
    }

    @pe4
    public final List<TodayScheduleItem> getScheduleItems() {
        return this.schedules;
    }

    @Override
    @pe4
    public String toString() {
        return "TodayScheduleData(date=" + this.date + ", schedules=" + this.schedules + ")";
    }

    @Override
    public int hashCode() {
        return (this.date.hashCode() * 31) + this.schedules.hashCode();
    }

    @Override
    public boolean equals(@pf4 Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TodayScheduleData)) {
            return false;
        }
        TodayScheduleData todayScheduleData = (TodayScheduleData) obj;
        return df3.g(this.date, todayScheduleData.date) && df3.g(this.schedules, todayScheduleData.schedules);
    }

    public static final class TodayScheduleDataParser {
        public TodayScheduleDataParser() {
        }

        public TodayScheduleDataParser(o61 marker) {
            this();
        }

        @pf4
        public final TodayScheduleData parse(@pf4 String json) {
            // A null argument, malformed JSON, a missing date or schedules key, or one bad entry
            // all give null rather than a partial result.
            if (json == null) {
                return null;
            }
            try {
                JSONObject rootObj = new JSONObject(json);
                String date = rootObj.getString("date");
                JSONArray schedulesArray = rootObj.getJSONArray("schedules");
                List<TodayScheduleItem> list = new ArrayList<>();
                int length = schedulesArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject scheduleObj = schedulesArray.getJSONObject(i);
                    TodayScheduleItem.TodayScheduleItemParser todayScheduleItemParser = TodayScheduleItem.parser;
                    df3.m(scheduleObj);
                    list.add(todayScheduleItemParser.parse(scheduleObj));
                }
                df3.m(date);
                return new TodayScheduleData(date, list);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
