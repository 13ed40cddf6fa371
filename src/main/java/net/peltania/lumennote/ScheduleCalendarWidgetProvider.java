/*
 * Renders the schedule-calendar widget from a snapshot saved in the WidgetData preferences under
 * schedule_calendar_data. For every widget ID, onUpdate fills the header from the device's current
 * date and totals the schedules of current-month days. Given at least 42 parsed days, it also lays
 * out a six-by-seven grid showing each day's number and up to two schedule titles. Views are
 * resolved by name through getIdentifier, and names returning 0 are left alone. Grid cells and the
 * container open MainActivity on its calendar page.
 */
package net.peltania.lumennote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.SourceDebugExtension;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;

@SourceDebugExtension("SMAP\nScheduleCalendarWidgetProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 ScheduleCalendarWidgetProvider.kt\nnet/peltania/lumennote/ScheduleCalendarWidgetProvider\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n+ 3 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n+ 4 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,209:1\n13826#2:210\n13827#2:218\n774#3:211\n865#3,2:212\n774#3:215\n865#3,2:216\n1#4:214\n*S KotlinDebug\n*F\n+ 1 ScheduleCalendarWidgetProvider.kt\nnet/peltania/lumennote/ScheduleCalendarWidgetProvider\n*L\n20#1:210\n20#1:218\n46#1:211\n46#1:212,2\n61#1:215\n61#1:216,2\n*E\n")
public final class ScheduleCalendarWidgetProvider extends AppWidgetProvider {

    /**
     * Each ID is rendered from scratch: a new RemoteViews, a fresh preference read and parse, and
     * a final updateAppWidget.
     */
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_schedule_calendar);
            // Mode 0 is MODE_PRIVATE. The raw string, null when the key is absent, is passed
            // unchanged to ScheduleData.Companion.parse.
            String savedData = context.getSharedPreferences("WidgetData", 0).getString("schedule_calendar_data", null);
            ScheduleData scheduleData = ScheduleData.Companion.parse(savedData);
            Calendar now = Calendar.getInstance();
            // Calendar.MONTH (field 2) counts from 0, hence the +1. YEAR is field 1 and
            // DAY_OF_MONTH is field 5.
            int month = now.get(2) + 1;
            int year = now.get(1);
            int day = now.get(5);
            views.setTextViewText(R.id.tv_month, month + "月");
            views.setTextViewText(R.id.tv_current_day, day + "日");
            views.setTextViewText(R.id.tv_year, year + "年");
            // Sums schedules only across days flagged as in the current month. A null snapshot
            // leaves the total at 0.
            int scheduleCount = 0;
            if (scheduleData != null) {
                Iterable days = scheduleData.getDayList();
                ArrayList currentMonthDays = new ArrayList();
                for (Object item : days) {
                    if (((ScheduleDay) item).isInCurrentMonth()) {
                        currentMonthDays.add(item);
                    }
                }
                for (Object item : currentMonthDays) {
                    scheduleCount += ((ScheduleDay) item).getSchedules().size();
                }
            }
            views.setTextViewText(R.id.tv_schedule_count, scheduleCount + "个日程");
            // The grid has 6 rows of 7 cells
            if (scheduleData != null && scheduleData.getDayList().size() >= 42) {
                Calendar today = Calendar.getInstance();
                int todayYear = today.get(1);
                int todayMonth = today.get(2) + 1;
                int todayDay = today.get(5);
                Iterable days = scheduleData.getDayList();
                // This list's size is the number of days in the shown month, and it feeds only the
                // row count.
                ArrayList currentMonthDays = new ArrayList();
                for (Object item : days) {
                    if (((ScheduleDay) item).isInCurrentMonth()) {
                        currentMonthDays.add(item);
                    }
                }
                // Weekday of the first of the shown month, Sunday (1) when it cannot be parsed
                int monthStartWeekday = 1;
                try {
                    Calendar monthStart = Calendar.getInstance();
                    // Both labels must be plain integers. Month label 1 becomes Calendar month 0,
                    // and field 7 (DAY_OF_WEEK) of the first of that month gives 1 for Sunday
                    // through 7 for Saturday.
                    int shownYear = Integer.parseInt(scheduleData.getYearText());
                    monthStart.set(1, shownYear);
                    monthStart.set(2, Integer.parseInt(scheduleData.getMonthText()) - 1);
                    monthStart.set(5, 1);
                    int weekDay = monthStart.get(7);
                    if (weekDay == 1) {
                        weekDay = 1;
                    }
                    monthStartWeekday = weekDay;
                } catch (Exception unused) {
                }
                // Rounds (leading blanks + days) / 7 upward. A 30-day month starting on Saturday
                // (7) gives (6 + 30 + 6) / 7 = 6 rows, and a 30-day month starting on Monday (2)
                // gives (1 + 30 + 6) / 7 = 5.
                int rowCount = (monthStartWeekday - 1 + currentMonthDays.size() + 6) / 7;
                // Visibility 0 is VISIBLE and 8 is GONE, so unused bottom rows collapse instead of
                // leaving blank space.
                for (int row = 0; row < 6; row++) {
                    int rowId = context.getResources().getIdentifier("widget_schedule_calendar_row_" + row, "id", context.getPackageName());
                    if (rowId != 0) {
                        if (row < rowCount) {
                            views.setViewVisibility(rowId, 0);
                        } else {
                            views.setViewVisibility(rowId, 8);
                        }
                    }
                }
                for (int cell = 0; cell < 42; cell++) {
                    // Cell i takes day-list entry i in row order, and all 42 are written even when
                    // their row is hidden.
                    ScheduleDay scheduleDay = (ScheduleDay) scheduleData.getDayList().get(cell);
                    int dayId = context.getResources().getIdentifier("widget_schedule_day_" + cell, "id", context.getPackageName());
                    int listId = context.getResources().getIdentifier("widget_schedule_list_" + cell, "id", context.getPackageName());
                    int cellId = context.getResources().getIdentifier("widget_schedule_day_cell_" + cell, "id", context.getPackageName());
                    if (cellId != 0) {
                        views.setViewVisibility(cellId, 0);
                    }
                    if (dayId != 0) {
                        boolean isToday;
                        try {
                            int dayNumber = Integer.parseInt(scheduleDay.getDayText());
                            int shownMonth = Integer.parseInt(scheduleData.getMonthText());
                            // A cell is marked as today only for a current-month day whose
                            // snapshot year and month equal today's. Non-numeric day text or
                            // labels fall to the catch, and the cell shows its plain text.
                            isToday = scheduleDay.isInCurrentMonth() && Integer.parseInt(scheduleData.getYearText()) == todayYear && shownMonth == todayMonth && dayNumber == todayDay;
                        } catch (Exception unused) {
                            isToday = false;
                        }
                        if (isToday) {
                            views.setTextViewText(dayId, "今");
                        } else {
                            views.setTextViewText(dayId, scheduleDay.getDayText());
                        }
                        if (scheduleDay.isInCurrentMonth()) {
                            views.setTextColor(dayId, Color.parseColor("#222226"));
                        } else {
                            views.setTextColor(dayId, Color.parseColor("#CCCCCC"));
                        }
                        int firstItemId = context.getResources().getIdentifier("widget_schedule_item_" + cell + "_1", "id", context.getPackageName());
                        int secondItemId = context.getResources().getIdentifier("widget_schedule_item_" + cell + "_2", "id", context.getPackageName());
                        // The per-day list is made visible when it resolves. Both schedule slots
                        // start hidden and appear only when filled below.
                        if (listId != 0) {
                            views.setViewVisibility(listId, 0);
                        }
                        if (firstItemId != 0) {
                            views.setViewVisibility(firstItemId, 8);
                        }
                        if (secondItemId != 0) {
                            views.setViewVisibility(secondItemId, 8);
                        }
                        // Schedules show only for current-month days whose data flag is set and
                        // whose list is non-empty. Other days keep both slots hidden.
                        if (scheduleDay.isInCurrentMonth() && scheduleDay.hasDataFlag() && !scheduleDay.getSchedules().isEmpty()) {
                            ScheduleItem firstItem = (ScheduleItem) scheduleDay.getSchedules().get(0);
                            // A blank or whitespace-only title leaves the slot hidden, with no
                            // placeholder text.
                            if (firstItemId != 0 && !StringsKt.isBlank(firstItem.getTitleText())) {
                                views.setTextViewText(firstItemId, firstItem.getTitleText());
                                firstItem.getColorValue();
                                int background;
                                // A nonzero color long is printed as eight uppercase hex digits
                                // and parsed as #AARRGGBB; for example, 0x802196F3 becomes
                                // "#802196F3". A value of 0 means the default background. The
                                // value must fit in 32 bits, since longer hex strings make
                                // Color.parseColor throw.
                                if (firstItem.getColorValue() != 0L) {
                                    String hex = String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(firstItem.getColorValue())}, 1));
                                    Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                                    background = Color.parseColor(hex);
                                } else {
                                    background = Color.parseColor("#F2F2F5");
                                }
                                views.setInt(firstItemId, "setBackgroundColor", background);
                                views.setViewVisibility(firstItemId, 0);
                            }
                            // The second slot needs at least two schedules. Any schedules beyond
                            // two are counted in the header only.
                            if (scheduleDay.getSchedules().size() > 1) {
                                ScheduleItem secondItem = (ScheduleItem) scheduleDay.getSchedules().get(1);
                                if (secondItemId != 0 && !StringsKt.isBlank(secondItem.getTitleText())) {
                                    views.setTextViewText(secondItemId, secondItem.getTitleText());
                                    secondItem.getColorValue();
                                    int background;
                                    if (secondItem.getColorValue() != 0L) {
                                        String hex = String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(secondItem.getColorValue())}, 1));
                                        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                                        background = Color.parseColor(hex);
                                    } else {
                                        background = Color.parseColor("#F2F2F5");
                                    }
                                    views.setInt(secondItemId, "setBackgroundColor", background);
                                    views.setViewVisibility(secondItemId, 0);
                                }
                            }
                        }
                        if (cellId != 0) {
                            // Request code cell gives one PendingIntent per cell. 0x14000000 is
                            // NEW_TASK | CLEAR_TOP, and 0xC000000 is UPDATE_CURRENT | IMMUTABLE,
                            // so extras are refreshed on each update.
                            Intent cellIntent = new Intent(context, MainActivity.class);
                            cellIntent.setAction("android.intent.action.VIEW");
                            cellIntent.setFlags(0x14000000);
                            cellIntent.putExtra("open_page", "calendar");
                            views.setOnClickPendingIntent(cellId, PendingIntent.getActivity(context, cell, cellIntent, 0xC000000));
                        }
                    }
                }
            }
            // Unlike the cell intents, this one sets no activity flags. Tapping the container
            // outside a cell opens the calendar page.
            Intent openIntent = new Intent(context, MainActivity.class);
            openIntent.setAction("android.intent.action.VIEW");
            openIntent.putExtra("open_page", "calendar");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0xC000000);
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            // Replaces the widget's whole view tree with this RemoteViews.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
