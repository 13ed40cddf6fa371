/*
 * Supplies the cells of a calendar grid widget through the RemoteViewsFactory contract.
 * onDataSetChanged loads the month as JSON from the "WidgetData" preferences under "calendar_data"
 * and parses it with CalendarData.Companion.parse. If nothing usable results, it builds a blank
 * six-week grid for the current month. The host then calls getCount and getViewAt, which read the
 * shared calendarData field. Each cell shows the day number or a today marker, greyed for days
 * outside the month, plus up to two file titles. getViewAt returns a "?" cell for a position with
 * no day and a red "!" cell on any exception.
 */
package net.peltania.lumennote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CalendarWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Null until onDataSetChanged first succeeds; while it is null, getCount reports 0 and
     * getViewAt falls through to the "?" cell.
     */
    @Nullable
    public CalendarData calendarData;

    @NotNull
    public final Context context;

    /**
     * The intent is checked for null but not kept; only the context is used later, for the package
     * name and the preferences.
     */
    public CalendarWidgetFactory(@NotNull Context context, @NotNull Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        this.context = context;
    }

    @Override
    public int getCount() {
        CalendarData currentData = this.calendarData;
        if (currentData != null) {
            List<DayData> dayList = currentData.getDays();
            if (dayList != null) {
                return dayList.size();
            }
        }
        return 0;
    }

    /**
     * The id is the position itself, so each id is only as stable as the position of its day in
     * the list, which is what hasStableIds below relies on.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    @NotNull
    public RemoteViews getLoadingView() {
        // Placeholder shown while a cell is built: the same day layout with a grey "..." in place
        // of the day number.
        RemoteViews loadingView = new RemoteViews(this.context.getPackageName(), R.layout.item_calendar_day);
        loadingView.setTextViewText(R.id.tv_day, "...");
        loadingView.setTextColor(R.id.tv_day, Color.GRAY);
        return loadingView;
    }

    @Override
    @NotNull
    public RemoteViews getViewAt(int position) {
        String title;
        try {
            RemoteViews rvItem = new RemoteViews(this.context.getPackageName(), R.layout.item_calendar_day);
            CalendarData currentData = this.calendarData;
            if (currentData != null) {
                Intrinsics.checkNotNull(currentData);
                // Guards the index: positions at or beyond the list size skip to the "?" cell
                // below instead of throwing.
                if (currentData.getDays().size() > position) {
                    CalendarData dataForDay = this.calendarData;
                    Intrinsics.checkNotNull(dataForDay);
                    DayData day = dataForDay.getDays().get(position);
                    // Calendar field 1 is YEAR, 2 is MONTH counted from 0 (hence the +1), and 5 is
                    // DAY_OF_MONTH, so today is compared as 1-based numbers.
                    Calendar today = Calendar.getInstance();
                    int todayYear = today.get(1);
                    int todayMonth = today.get(2) + 1;
                    int todayDay = today.get(5);
                    boolean isToday;
                    // Parses the day, month and year strings as integers. Any non-numeric value
                    // throws and leaves isToday false rather than failing the cell. A month of
                    // "03" parses to 3 and matches a MONTH field of 2.
                    try {
                        int dayNum = Integer.parseInt(day.getDay());
                        CalendarData dataForMonth = this.calendarData;
                        Intrinsics.checkNotNull(dataForMonth);
                        int monthNum = Integer.parseInt(dataForMonth.getMonth());
                        CalendarData dataForYear = this.calendarData;
                        Intrinsics.checkNotNull(dataForYear);
                        // A day from a neighbouring month can share today's day number, so
                        // isCurrentMonth must also hold; the stored isToday flag of DayData is not
                        // consulted here.
                        isToday = day.isCurrentMonth() && Integer.parseInt(dataForYear.getYear()) == todayYear && monthNum == todayMonth && dayNum == todayDay;
                    } catch (Exception e) {
                        isToday = false;
                    }
                    day.getDay();
                    day.isCurrentMonth();
                    day.getFiles().size();
                    // Today's cell shows a fixed one-character label instead of its number.
                    if (isToday) {
                        rvItem.setTextViewText(R.id.tv_day, "今");
                    } else {
                        rvItem.setTextViewText(R.id.tv_day, day.getDay());
                    }
                    // Days outside the displayed month are drawn in light grey; in-month days are
                    // drawn in dark grey.
                    if (day.isCurrentMonth()) {
                        rvItem.setTextColor(R.id.tv_day, Color.parseColor("#333333"));
                    } else {
                        rvItem.setTextColor(R.id.tv_day, Color.parseColor("#CCCCCC"));
                    }
                    // Both file rows start hidden (8 is View.GONE) and become visible (0) only for
                    // files that exist, so a day with one file shows exactly one row.
                    rvItem.setViewVisibility(R.id.view_item_1, 8);
                    rvItem.setViewVisibility(R.id.view_item_2, 8);
                    // At most the first two files of a day are shown; any further files get no
                    // row.
                    if (!day.getFiles().isEmpty()) {
                        FileData file1 = day.getFiles().get(0);
                        file1.getTitle();
                        file1.getColor();
                        String hexColor1 = String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(file1.getColor())}, 1));
                        Intrinsics.checkNotNullExpressionValue(hexColor1, "format(...)");
                        rvItem.setViewVisibility(R.id.view_item_1, 0);
                        // A blank title is replaced by a fixed label.
                        if (StringsKt.isBlank(file1.getTitle())) {
                            title = "录音文件";
                        } else {
                            title = file1.getTitle();
                        }
                        rvItem.setTextViewText(R.id.view_item_1, title);
                        // Row backgrounds use one fixed light colour; the file's own color value
                        // does not change the cell.
                        rvItem.setInt(R.id.view_item_1, "setBackgroundColor", Color.parseColor("#F2F2F5"));
                        if (day.getFiles().size() > 1) {
                            FileData file2 = day.getFiles().get(1);
                            file2.getTitle();
                            file2.getColor();
                            String hexColor2 = String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(file2.getColor())}, 1));
                            Intrinsics.checkNotNullExpressionValue(hexColor2, "format(...)");
                            rvItem.setViewVisibility(R.id.view_item_2, 0);
                            if (!StringsKt.isBlank(file2.getTitle())) {
                                title = file2.getTitle();
                            } else {
                                title = "录音文件";
                            }
                            rvItem.setTextViewText(R.id.view_item_2, title);
                            rvItem.setInt(R.id.view_item_2, "setBackgroundColor", Color.parseColor("#F2F2F5"));
                        }
                    }
                    // An empty fill-in intent makes the cell clickable through the collection
                    // view's pending intent template, adding no extras of its own.
                    rvItem.setOnClickFillInIntent(R.id.day_item_root, new Intent());
                    return rvItem;
                }
            }
            CalendarData fallbackData = this.calendarData;
            if (fallbackData != null) {
                List<DayData> dayList = fallbackData.getDays();
                if (dayList != null) {
                    dayList.size();
                }
            }
            // Reached when there is no data or the position is past the end of the day list.
            rvItem.setTextViewText(R.id.tv_day, "?");
            rvItem.setViewVisibility(R.id.view_item_1, 8);
            rvItem.setViewVisibility(R.id.view_item_2, 8);
            return rvItem;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            RemoteViews errorView = new RemoteViews(this.context.getPackageName(), R.layout.item_calendar_day);
            errorView.setTextViewText(R.id.tv_day, "!");
            errorView.setTextColor(R.id.tv_day, Color.RED);
            errorView.setViewVisibility(R.id.view_item_1, 8);
            errorView.setViewVisibility(R.id.view_item_2, 8);
            return errorView;
        }
    }

    /**
     * Every cell, including the loading and error views, uses the single item_calendar_day layout.
     */
    @Override
    public int getViewTypeCount() {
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
        // Mode 0 is MODE_PRIVATE. When the key is absent, the previous calendarData is kept, and
        // the blank grid below is built only if there was none yet.
        String calendarJson = this.context.getSharedPreferences("WidgetData", 0).getString("calendar_data", null);
        if (calendarJson != null) {
            StringsKt.take(calendarJson, 200);
            try {
                // parse catches its own errors and returns null, so a bad string reaches the
                // fallback below through a null result; this catch only resets the field for
                // anything else that throws.
                this.calendarData = CalendarData.Companion.parse(calendarJson);
                CalendarData parsedData = this.calendarData;
                if (parsedData != null) {
                    Intrinsics.checkNotNull(parsedData);
                    parsedData.getDays().size();
                }
            } catch (Exception e) {
                e.getMessage();
                this.calendarData = null;
            }
        }
        // Without stored data, build an empty six-week grid for the current month
        if (this.calendarData == null) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(1);
            int month = calendar.get(2) + 1;
            ArrayList<DayData> days = new ArrayList<>();
            // Calendar field 5 is DAY_OF_MONTH, 6 is DAY_OF_YEAR and 7 is DAY_OF_WEEK, with 1 for
            // Sunday. Stepping back DAY_OF_WEEK - 1 days from the 1st lands on the Sunday that
            // starts the first row. If the 1st is a Wednesday (4), the grid starts three days
            // earlier.
            calendar.set(5, 1);
            calendar.add(6, -(calendar.get(7) - 1));
            Calendar today = Calendar.getInstance();
            int todayYear = today.get(1);
            int todayMonth = today.get(2) + 1;
            int todayDay = today.get(5);
            // 42 cells make six rows of seven, which fits any month whatever weekday it starts on.
            // add() rolls over month and year boundaries, so trailing cells continue into the next
            // month.
            for (int i = 0; i < 42; i++) {
                int dayYear = calendar.get(1);
                int dayMonth = calendar.get(2) + 1;
                int dayDay = calendar.get(5);
                boolean isCurrentMonth = dayMonth == month;
                boolean isToday = dayYear == todayYear && dayMonth == todayMonth && dayDay == todayDay;
                String dayText = String.valueOf(dayDay);
                List<FileData> emptyList = CollectionsKt.emptyList();
                // Each blank cell has no files and hasData false; isToday is computed here, but
                // getViewAt recomputes today on its own.
                days.add(new DayData(dayText, isCurrentMonth, isToday, false, emptyList));
                calendar.add(6, 1);
            }
            String yearText = String.valueOf(year);
            // The month is zero-padded, so March becomes "03"; getViewAt parses it back with
            // Integer.parseInt, which accepts the leading zero.
            String monthText = String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(month)}, 1));
            Intrinsics.checkNotNullExpressionValue(monthText, "format(...)");
            this.calendarData = new CalendarData(yearText, monthText, days);
        }
        CalendarData finalData = this.calendarData;
        if (finalData != null) {
            List<DayData> dayList = finalData.getDays();
            if (dayList != null) {
                dayList.size();
            }
        }
    }

    @Override
    public void onDestroy() {
    }
}
