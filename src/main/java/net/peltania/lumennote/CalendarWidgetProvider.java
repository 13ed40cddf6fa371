/*
 * Renders the month-calendar widget from a snapshot saved in the WidgetData preferences under
 * calendar_data. For each widget ID, onUpdate builds a fresh RemoteViews and writes the device's
 * current month, day and year into the header. It then totals the files of days flagged as
 * current-month. When the parsed snapshot holds at least 42 days, it also fills the six-by-seven
 * grid with day numbers and up to two file titles per day. Row, cell and file-slot views are found
 * by name at run time, and a name that resolves to 0 is skipped. Cells and the container open
 * MainActivity on its calendar page.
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

@SourceDebugExtension("SMAP\nCalendarWidgetProvider.kt\nKotlin\n*S Kotlin\n*F\n+ 1 CalendarWidgetProvider.kt\nnet/peltania/lumennote/CalendarWidgetProvider\n+ 2 _Arrays.kt\nkotlin/collections/ArraysKt___ArraysKt\n+ 3 _Collections.kt\nkotlin/collections/CollectionsKt___CollectionsKt\n+ 4 fake.kt\nkotlin/jvm/internal/FakeKt\n*L\n1#1,225:1\n13826#2:226\n13827#2:234\n774#3:227\n865#3,2:228\n774#3:231\n865#3,2:232\n1#4:230\n*S KotlinDebug\n*F\n+ 1 CalendarWidgetProvider.kt\nnet/peltania/lumennote/CalendarWidgetProvider\n*L\n21#1:226\n21#1:234\n52#1:227\n52#1:228,2\n67#1:231\n67#1:232,2\n*E\n")
public final class CalendarWidgetProvider extends AppWidgetProvider {

    /**
     * Each widget ID gets its own RemoteViews and its own preference read, and is pushed with
     * updateAppWidget at the end of its pass.
     */
    @Override
    public void onUpdate(@NotNull Context context, @NotNull AppWidgetManager appWidgetManager, @NotNull int[] appWidgetIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        Intrinsics.checkNotNullParameter(appWidgetIds, "appWidgetIds");
        Intrinsics.checkNotNullExpressionValue(Arrays.toString(appWidgetIds), "toString(...)");
        for (int widgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_calendar);
            // Mode 0 is MODE_PRIVATE. A missing key gives null, which goes straight to the parser,
            // and a null snapshot skips both the count and the grid.
            String savedData = context.getSharedPreferences("WidgetData", 0).getString("calendar_data", null);
            if (savedData != null) {
                StringsKt.take(savedData, 200);
            }
            CalendarData calendarData = CalendarData.Companion.parse(savedData);
            Calendar now = Calendar.getInstance();
            // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, so January
            // reads 0 and shows as 1. The header follows the device date, not the snapshot's
            // month.
            int month = now.get(2) + 1;
            int year = now.get(1);
            int day = now.get(5);
            views.setTextViewText(R.id.tv_month, month + "月");
            views.setTextViewText(R.id.tv_current_day, day + "日");
            views.setTextViewText(R.id.tv_year, year + "年");
            // Only days marked current-month add their files, so spill-over days from neighbouring
            // months count nothing. Without a snapshot the label reads 0.
            int fileCount = 0;
            if (calendarData != null) {
                Iterable days = calendarData.getDayList();
                ArrayList currentMonthDays = new ArrayList();
                for (Object item : days) {
                    if (((DayData) item).isCurrentMonth()) {
                        currentMonthDays.add(item);
                    }
                }
                for (Object item : currentMonthDays) {
                    fileCount += ((DayData) item).getFileList().size();
                }
            }
            views.setTextViewText(R.id.tv_file_count, fileCount + "个文件");
            // The grid has 6 rows of 7 cells
            if (calendarData != null && calendarData.getDayList().size() >= 42) {
                Calendar today = Calendar.getInstance();
                int todayYear = today.get(1);
                int todayMonth = today.get(2) + 1;
                int todayDay = today.get(5);
                Iterable days = calendarData.getDayList();
                ArrayList currentMonthDays = new ArrayList();
                for (Object item : days) {
                    if (((DayData) item).isCurrentMonth()) {
                        currentMonthDays.add(item);
                    }
                }
                // Weekday of the first of the shown month, Sunday (1) when it cannot be parsed
                int monthStartWeekday = 1;
                try {
                    // Starting from now, only the year, the month (label minus 1) and day 1 are
                    // replaced. Field 7, DAY_OF_WEEK, then runs from 1 for Sunday to 7 for
                    // Saturday. A non-numeric label throws NumberFormatException, which is caught
                    // below.
                    Calendar monthStart = Calendar.getInstance();
                    int shownYear = Integer.parseInt(calendarData.getYearLabel());
                    monthStart.set(1, shownYear);
                    monthStart.set(2, Integer.parseInt(calendarData.getMonthLabel()) - 1);
                    monthStart.set(5, 1);
                    int weekDay = monthStart.get(7);
                    if (weekDay == 1) {
                        weekDay = 1;
                    }
                    monthStartWeekday = weekDay;
                } catch (Exception unused) {
                }
                // This is the ceiling of (leading blanks plus days) over 7. A 31-day month
                // starting on Wednesday (4) gives (3 + 31 + 6) / 7 = 5 rows, and a 28-day month
                // starting on Sunday gives (0 + 28 + 6) / 7 = 4.
                int rowCount = (monthStartWeekday - 1 + currentMonthDays.size() + 6) / 7;
                // Rows from rowCount on are set to 8 (GONE) so they take no space, and earlier
                // rows are set to 0 (VISIBLE).
                for (int row = 0; row < 6; row++) {
                    int rowId = context.getResources().getIdentifier("widget_calendar_row_" + row, "id", context.getPackageName());
                    if (rowId != 0) {
                        if (row < rowCount) {
                            views.setViewVisibility(rowId, 0);
                        } else {
                            views.setViewVisibility(rowId, 8);
                        }
                    }
                }
                // All 42 cells are filled, even those in hidden rows. Cell i shows entry i of the
                // day list, so the list must run left to right, top to bottom.
                for (int cell = 0; cell < 42; cell++) {
                    DayData dayData = (DayData) calendarData.getDayList().get(cell);
                    int dayId = context.getResources().getIdentifier("widget_day_" + cell, "id", context.getPackageName());
                    context.getResources().getIdentifier("widget_day_file_" + cell, "id", context.getPackageName());
                    int cellId = context.getResources().getIdentifier("widget_day_cell_" + cell, "id", context.getPackageName());
                    if (cellId != 0) {
                        views.setViewVisibility(cellId, 0);
                    }
                    if (dayId != 0) {
                        boolean isToday;
                        try {
                            int dayNumber = Integer.parseInt(dayData.getDayText());
                            int shownMonth = Integer.parseInt(calendarData.getMonthLabel());
                            // A cell counts as today only when it is a current-month day and the
                            // snapshot's year and month match today's, so the same number in a
                            // neighbouring-month cell is never marked. Any parse failure counts as
                            // not today, and the cell shows its plain text.
                            isToday = dayData.isCurrentMonth() && Integer.parseInt(calendarData.getYearLabel()) == todayYear && shownMonth == todayMonth && dayNumber == todayDay;
                        } catch (Exception unused) {
                            isToday = false;
                        }
                        if (isToday) {
                            views.setTextViewText(dayId, "今");
                        } else {
                            views.setTextViewText(dayId, dayData.getDayText());
                        }
                        if (dayData.isCurrentMonth()) {
                            views.setTextColor(dayId, Color.parseColor("#222226"));
                        } else {
                            views.setTextColor(dayId, Color.parseColor("#CCCCCC"));
                        }
                        // Both file slots are hidden first and shown only once filled below, so a
                        // day without files shows none.
                        int firstFileId = context.getResources().getIdentifier("widget_day_file_" + cell + "_1", "id", context.getPackageName());
                        int secondFileId = context.getResources().getIdentifier("widget_day_file_" + cell + "_2", "id", context.getPackageName());
                        if (firstFileId != 0) {
                            views.setViewVisibility(firstFileId, 8);
                        }
                        if (secondFileId != 0) {
                            views.setViewVisibility(secondFileId, 8);
                        }
                        // Neighbouring-month days keep both slots hidden even when they carry
                        // files.
                        if (dayData.isCurrentMonth() && !dayData.getFileList().isEmpty()) {
                            FileData firstFile = (FileData) dayData.getFileList().get(0);
                            boolean blankTitle = StringsKt.isBlank(firstFile.getTitleText());
                            String secondTitle = "录音文件";
                            // A blank or whitespace-only title falls back to a fixed placeholder
                            // label, which is also the second slot's default.
                            String firstTitle = blankTitle ? "录音文件" : firstFile.getTitleText();
                            if (firstFileId != 0) {
                                views.setTextViewText(firstFileId, firstTitle);
                                firstFile.getColorArgb();
                                int background;
                                // A nonzero ARGB long becomes eight hex digits read back as
                                // #AARRGGBB; for example, 0xFF4CAF50 gives "#FF4CAF50". A value of
                                // 0 picks the default background. Values wider than 32 bits give
                                // more digits, which Color.parseColor rejects.
                                if (firstFile.getColorArgb() != 0L) {
                                    String hex = String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(firstFile.getColorArgb())}, 1));
                                    Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                                    background = Color.parseColor(hex);
                                } else {
                                    background = Color.parseColor("#F2F2F5");
                                }
                                views.setInt(firstFileId, "setBackgroundColor", background);
                                views.setViewVisibility(firstFileId, 0);
                            }
                            // Files past the second are counted in the header but never shown.
                            if (dayData.getFileList().size() > 1) {
                                FileData secondFile = (FileData) dayData.getFileList().get(1);
                                if (!StringsKt.isBlank(secondFile.getTitleText())) {
                                    secondTitle = secondFile.getTitleText();
                                }
                                if (secondFileId != 0) {
                                    views.setTextViewText(secondFileId, secondTitle);
                                    secondFile.getColorArgb();
                                    int background;
                                    if (secondFile.getColorArgb() != 0L) {
                                        String hex = String.format("#%08X", Arrays.copyOf(new Object[]{Long.valueOf(secondFile.getColorArgb())}, 1));
                                        Intrinsics.checkNotNullExpressionValue(hex, "format(...)");
                                        background = Color.parseColor(hex);
                                    } else {
                                        background = Color.parseColor("#F2F2F5");
                                    }
                                    views.setInt(secondFileId, "setBackgroundColor", background);
                                    views.setViewVisibility(secondFileId, 0);
                                }
                            }
                        }
                        if (cellId != 0) {
                            // Using the cell index as the request code gives each cell its own
                            // PendingIntent. 0x14000000 is NEW_TASK | CLEAR_TOP, and 0xC000000 is
                            // UPDATE_CURRENT | IMMUTABLE, so stored extras are refreshed and the
                            // host cannot alter the intent.
                            Intent cellIntent = new Intent(context, MainActivity.class);
                            cellIntent.setAction("android.intent.action.VIEW");
                            cellIntent.setFlags(0x14000000);
                            cellIntent.putExtra("open_page", "calendar");
                            views.setOnClickPendingIntent(cellId, PendingIntent.getActivity(context, cell, cellIntent, 0xC000000));
                        }
                    }
                }
            }
            Intent updateIntent = new Intent(context, CalendarWidgetProvider.class);
            updateIntent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            updateIntent.putExtra("appWidgetIds", appWidgetIds);
            Intent openIntent = new Intent(context, MainActivity.class);
            openIntent.setAction("android.intent.action.VIEW");
            openIntent.setFlags(0x14000000);
            openIntent.putExtra("open_page", "calendar");
            // Request code 0 is the one cell 0 uses. Since this intent has the same target, action
            // and extras, both resolve to one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, 0xC000000);
            views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
