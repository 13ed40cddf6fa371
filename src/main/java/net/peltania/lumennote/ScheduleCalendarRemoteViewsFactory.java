/*
 * Supplies the cells of a month-grid home-screen widget. onDataSetChanged reads a JSON string from
 * the WidgetData shared preferences, parses it through ScheduleData.parser into the shared
 * scheduleData field, and builds a 42-cell grid for the current month when nothing usable results.
 * getCount and getViewAt read only that field, so cells reflect stored data only after
 * onDataSetChanged has run. Each cell shows its day text, dims days outside the shown month, swaps
 * in a marker on the current date, and lists up to two schedules, each with a background color and
 * a status dot.
 */
package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SourceDebugExtension("SMAP\nScheduleCalendarRemoteViewsFactory.kt\nKotlin\n*S Kotlin\n*F\n+ 1 ScheduleCalendarRemoteViewsFactory.kt\nnet/peltania/lumennote/ScheduleCalendarRemoteViewsFactory\n+ 2 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n*L\n1#1,221:1\n774#2:222\n865#2,2:223\n1869#2:225\n1869#2,2:226\n1870#2:228\n*S KotlinDebug\n*F\n+ 1 ScheduleCalendarRemoteViewsFactory.kt\nnet/peltania/lumennote/ScheduleCalendarRemoteViewsFactory\n*L\n40#1:222\n40#1:223,2\n44#1:225\n46#1:226,2\n44#1:228\n*E\n")
public final class ScheduleCalendarRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    @NotNull
    public final Context context;
    /**
     * Null until onDataSetChanged first runs. After that it is never null, because a missing or
     * failed parse is replaced by the generated grid.
     */
    @Nullable
    public ScheduleData scheduleData;

    public ScheduleCalendarRemoteViewsFactory(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.context = context;
    }

    @Override
    public int getCount() {
        ScheduleData data = this.scheduleData;
        if (data != null) {
            List<ScheduleDay> list = data.getDayList();
            if (list != null) {
                return list.size();
            }
        }
        // 42 is six weeks of seven days, the same size as the generated grid, so the host lays out
        // a full grid before scheduleData is filled.
        return 42;
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, and hasStableIds reports it as stable, so the host treats cell i
        // as the same item across refreshes.
        return (long) i;
    }

    @Override
    @Nullable
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    @NotNull
    public RemoteViews getViewAt(int i) {
        String dayText;

        RemoteViews rv = new RemoteViews(this.context.getPackageName(), R.layout.item_schedule_calendar_day);
        ScheduleData data = this.scheduleData;
        // A null field or a position past the day list gives a blank cell with the schedule area
        // hidden (8 is View.GONE) instead of failing in get(i).
        if (data == null || i >= data.getDayList().size()) {
            rv.setTextViewText(R.id.tv_day, "");
            rv.setViewVisibility(R.id.layout_schedules, 8);
            return rv;
        }
        ScheduleData dayData = this.scheduleData;
        Intrinsics.checkNotNull(dayData);
        ScheduleDay day = dayData.getDayList().get(i);
        // Calendar field 1 is YEAR, 2 is the zero-based MONTH (hence the +1, so March reads 2 and
        // becomes 3), and 5 is DAY_OF_MONTH.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(1);
        int currentMonth = calendar.get(2) + 1;
        int currentDay = calendar.get(5);
        // The today test needs the day, month and year texts as integers. Any text that
        // Integer.parseInt rejects, such as an empty day, lands in the catch and shows the plain
        // day text. The isInCurrentMonth guard keeps a spill-over cell such as the 3rd of next
        // month from matching today's 3rd, because monthText names only the shown month.
        try {
            int dayValue = Integer.parseInt(day.getDayText());
            ScheduleData monthData = this.scheduleData;
            Intrinsics.checkNotNull(monthData);
            int monthValue = Integer.parseInt(monthData.getMonthText());
            ScheduleData yearData = this.scheduleData;
            Intrinsics.checkNotNull(yearData);
            // The cell of the current date shows a "today" marker instead of the day number
            dayText = (day.isInCurrentMonth() && Integer.parseInt(yearData.getYearText()) == currentYear && monthValue == currentMonth && dayValue == currentDay) ? "\u4eca" : day.getDayText();
        } catch (Exception e) {
            dayText = day.getDayText();
        }
        rv.setTextViewText(R.id.tv_day, dayText);
        int dayColor;
        if (day.isInCurrentMonth()) {
            // Opaque black for days of the shown month. Days spilling in from the previous or next
            // month use the semi-transparent black instead.
            dayColor = Color.BLACK;
        } else {
            dayColor = Color.parseColor("#66000000");
        }
        rv.setTextColor(R.id.tv_day, dayColor);
        // The schedule area appears only when the day both carries the hasData flag and has at
        // least one schedule. The 0 passed below is View.VISIBLE.
        if (!day.hasDataFlag() || day.getSchedules().isEmpty()) {
            rv.setViewVisibility(R.id.layout_schedules, 8);
        } else {

            rv.setViewVisibility(R.id.layout_schedules, 0);
            // Only the first two schedules get rows, because the layout has two slots. A day with
            // one schedule hides the second slot below, and schedules past the second are not
            // drawn.
            ScheduleItem schedule1 = !day.getSchedules().isEmpty() ? day.getSchedules().get(0) : null;
            ScheduleItem schedule2 = day.getSchedules().size() > 1 ? day.getSchedules().get(1) : null;
            if (schedule1 != null) {
                rv.setViewVisibility(R.id.layout_schedule_1, 0);
                rv.setTextViewText(R.id.tv_schedule_title_1, schedule1.getTitleText());
                // The stored color is a long holding ARGB bits, and the int cast keeps the low 32
                // bits. For example, 4281558732 (0xFF3366CC) becomes -13408564, which
                // setBackgroundColor reads as opaque 0xFF3366CC.
                int color = (int) schedule1.getColorValue();
                String colorText = Long.toString(schedule1.getColorValue(), CharsKt.checkRadix(16));
                String colorText2 = colorText.toUpperCase(Locale.ROOT);

                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);

                rv.setInt(R.id.layout_schedule_1, "setBackgroundColor", color);

                int dotResId;
                // Status 1 picks the green dot. Every other value, including 0 and negatives,
                // picks orange.
                int statusValue = schedule1.getStatusValue();
                if (statusValue == 1) {
                    dotResId = R.drawable.bg_schedule_dot_green;
                } else {
                    dotResId = R.drawable.bg_schedule_dot_orange;
                }
                rv.setInt(R.id.view_schedule_dot_1, "setBackgroundResource", dotResId);
            } else {
                rv.setViewVisibility(R.id.layout_schedule_1, 8);
            }
            // Same steps as the first row, applied to the second schedule.
            if (schedule2 != null) {
                rv.setViewVisibility(R.id.layout_schedule_2, 0);
                rv.setTextViewText(R.id.tv_schedule_title_2, schedule2.getTitleText());
                int color2 = (int) schedule2.getColorValue();
                String colorText3 = Long.toString(schedule2.getColorValue(), CharsKt.checkRadix(16));
                String colorText4 = colorText3.toUpperCase(Locale.ROOT);

                int a2 = Color.alpha(color2);
                int r2 = Color.red(color2);
                int g2 = Color.green(color2);
                int b2 = Color.blue(color2);

                rv.setInt(R.id.layout_schedule_2, "setBackgroundColor", color2);

                int dotResId2;
                int statusValue2 = schedule2.getStatusValue();
                if (statusValue2 == 1) {
                    dotResId2 = R.drawable.bg_schedule_dot_green;
                } else {
                    dotResId2 = R.drawable.bg_schedule_dot_orange;
                }
                rv.setInt(R.id.view_schedule_dot_2, "setBackgroundResource", dotResId2);
            } else {
                rv.setViewVisibility(R.id.layout_schedule_2, 8);
            }
        }
        // The empty fill-in intent adds no extras, so a tap on day_container carries no data about
        // which day was tapped.
        Intent fillInIntent = new Intent();
        rv.setOnClickFillInIntent(R.id.day_container, fillInIntent);
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // Every cell inflates the same layout, so one view type suffices.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {

        // Mode 0 is Context.MODE_PRIVATE. The string under schedule_calendar_data is this
        // factory's only input.
        SharedPreferences prefs = this.context.getSharedPreferences("WidgetData", 0);
        String json = prefs.getString("schedule_calendar_data", null);

        if (json != null) {
            StringsKt.take(json, 300);
        }

        try {
            // When no JSON is stored, scheduleData keeps whatever the previous refresh left. Only
            // the first run then falls through to the generated grid.
            if (json != null) {
                // parse returns null instead of throwing on malformed JSON. A null result leaves
                // the field null, so the grid below is built.
                this.scheduleData = ScheduleData.parser.parse(json);
                if (this.scheduleData != null) {

                    ScheduleData data = this.scheduleData;
                    Intrinsics.checkNotNull(data);
                    data.getDayList().size();
                    ScheduleData allData = this.scheduleData;
                    Intrinsics.checkNotNull(allData);
                    Iterable<ScheduleDay> allDays = allData.getDayList();

                    List<ScheduleDay> destination = new ArrayList<>();
                    for (Object element : allDays) {
                        ScheduleDay candidate = (ScheduleDay) element;
                        if (candidate.hasDataFlag() && !candidate.getSchedules().isEmpty()) {
                            destination.add(candidate);
                        }
                    }
                    destination.size();
                    for (ScheduleDay day : CollectionsKt.take(destination, 5)) {
                        day.getDayText();
                        day.getSchedules().size();

                        for (ScheduleItem schedule : day.getSchedules()) {
                            schedule.getTitleText();
                            schedule.getStatusValue();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            // An exception raised while reading the parsed days clears the field, so the generated
            // grid replaces the data.
            this.scheduleData = null;
        }

        // Without stored data, build a 6-week grid for the current month
        if (this.scheduleData == null) {
            Calendar todayCal = Calendar.getInstance();
            int currentYear = todayCal.get(1);
            int currentMonth = todayCal.get(2) + 1;
            List<ScheduleDay> temp = new ArrayList<>();
            // Moving to the 1st and then back dayOfWeek - 1 days lands on the Sunday that opens
            // the first row. Field 7 is DAY_OF_WEEK with Sunday = 1, and field 6 is DAY_OF_YEAR.
            // If the 1st is a Wednesday (4), the grid starts three days earlier.
            todayCal.set(5, 1);
            int dayOfWeek = todayCal.get(7);
            todayCal.add(6, -(dayOfWeek - 1));
            Calendar nowCal = Calendar.getInstance();
            int nowYear = nowCal.get(1);
            int nowMonth = nowCal.get(2) + 1;
            int nowDay = nowCal.get(5);
            // Six full weeks cover any month. A 31-day month whose 1st is a Saturday needs 6
            // leading cells + 31 = 37, which leaves 5 trailing cells.
            for (int i = 0; i < 42; i++) {
                int year = todayCal.get(1);
                int month = todayCal.get(2) + 1;
                int day = todayCal.get(5);

                // isCurrent compares only the month number, so leading and trailing cells get
                // false and are drawn dimmed.
                boolean isCurrent = month == currentMonth;
                boolean isToday = year == nowYear && month == nowMonth && day == nowDay;

                // Generated days carry hasData false and no schedules, so getViewAt hides their
                // schedule area.
                temp.add(new ScheduleDay(String.valueOf(day), isCurrent, isToday, false, CollectionsKt.emptyList()));
                todayCal.add(6, 1);
            }

            // The recorded year and month are today's, and getViewAt parses them for its today
            // test.
            this.scheduleData = new ScheduleData(String.valueOf(currentYear), String.valueOf(currentMonth), temp);
        }
    }

    @Override
    public void onDestroy() {
    }
}
