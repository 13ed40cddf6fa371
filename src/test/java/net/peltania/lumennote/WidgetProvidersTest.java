/*
 * Renders each home-screen widget provider through Robolectric's AppWidgetManager shadow and
 * checks the drawn views. A test stores a payload under the provider's preference key, places a
 * widget so that onUpdate runs, then reads the resulting view tree. Per-cell views have generated
 * names such as widget_day_5, so they are found by resource name. Taps on the drawn views are
 * followed to the activity intent they start.
 */
package net.peltania.lumennote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    private View draw(Class<? extends AppWidgetProvider> provider, int layout, String key, String json) {
        // The payload is committed before the widget is created, because onUpdate reads it while
        // the widget is placed.
        app.getSharedPreferences("WidgetData", 0).edit().putString(key, json).commit();
        // Placing the widget runs the provider's onUpdate.
        int widgetId = shadowOf(manager).createWidget(provider, layout);
        return shadowOf(manager).getViewFor(widgetId);
    }

    private View view(View root, String name) {
        // Resolves an id from its resource name, since each of the 42 cells has its own numbered
        // ids.
        return root.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void calendarWidgetDrawsTheStoredMonth() {
        // February 2026 starts on a Sunday and fills four rows; the 1st holds three files.
        View root = draw(CalendarWidgetProvider.class, R.layout.widget_calendar, "calendar_data", WidgetJson.calendar(2026, 2, 42));

        // Only the month's own files count: the 1st's three, not the single file on March 1st.
        assertEquals("3个文件", WidgetJson.text(root, R.id.tv_file_count));
        // The year label follows the current date, not the payload's 2026.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", WidgetJson.text(root, R.id.tv_year));
        for (int row = 0; row < 6; row++) {
            // 28 days starting on a Sunday fill rows 0 to 3, so rows 4 and 5 are hidden.
            assertEquals(row < 4 ? View.VISIBLE : View.GONE, view(root, "widget_calendar_row_" + row).getVisibility());
        }
        TextView first = (TextView) view(root, "widget_day_0");
        assertEquals("1", first.getText().toString());
        assertEquals(Color.parseColor("#222226"), first.getCurrentTextColor());
        assertEquals("Meet", ((TextView) view(root, "widget_day_file_0_1")).getText().toString());
        // The stored long is cast to int to compare its ARGB value.
        assertEquals((int) WidgetJson.BLUE, background(view(root, "widget_day_file_0_1")));
        // A blank title shows the fixed label, and colour 0 the light grey.
        assertEquals("录音文件", ((TextView) view(root, "widget_day_file_0_2")).getText().toString());
        assertEquals(Color.parseColor("#F2F2F5"), background(view(root, "widget_day_file_0_2")));
        // The first day after the month is greyed and shows none of its files.
        assertEquals(Color.parseColor("#CCCCCC"), ((TextView) view(root, "widget_day_28")).getCurrentTextColor());
        assertEquals(View.GONE, view(root, "widget_day_file_28_1").getVisibility());

        // A day cell opens the main activity on its calendar page.
        view(root, "widget_day_cell_5").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("calendar", opened.getStringExtra("open_page"));
    }

    @Test
    public void calendarWidgetsMarkTodayOnlyInTheShownMonth() {
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        View root = draw(CalendarWidgetProvider.class, R.layout.widget_calendar, "calendar_data", WidgetJson.currentMonthWithTodayInPadding(false));
        // As with the factories, today is found from the current date, since every isToday flag in
        // the payload is false.
        assertEquals("今", ((TextView) view(root, "widget_day_" + WidgetJson.todayCell())).getText().toString());
        assertEquals(today, ((TextView) view(root, "widget_day_41")).getText().toString());

        View schedule = draw(ScheduleCalendarWidgetProvider.class, R.layout.widget_schedule_calendar, "schedule_calendar_data", WidgetJson.currentMonthWithTodayInPadding(true));
        assertEquals("今", ((TextView) view(schedule, "widget_schedule_day_" + WidgetJson.todayCell())).getText().toString());
        assertEquals(today, ((TextView) view(schedule, "widget_schedule_day_41")).getText().toString());
    }

    @Test
    public void calendarWidgetLeavesTheGridWithoutFortyTwoDaysOrValidJson() {
        // A 41-day grid is not drawn: the file count still comes from the payload, but the day
        // cells keep empty text.
        View shortMonth = draw(CalendarWidgetProvider.class, R.layout.widget_calendar, "calendar_data", WidgetJson.calendar(2026, 2, 41));
        assertEquals("3个文件", WidgetJson.text(shortMonth, R.id.tv_file_count));
        assertEquals("", ((TextView) view(shortMonth, "widget_day_0")).getText().toString());

        View broken = draw(CalendarWidgetProvider.class, R.layout.widget_calendar, "calendar_data", "{not json");
        // Unparseable JSON counts no files and leaves the grid undrawn.
        assertEquals("0个文件", WidgetJson.text(broken, R.id.tv_file_count));
        assertEquals("", ((TextView) view(broken, "widget_day_0")).getText().toString());
    }

    @Test
    public void scheduleCalendarWidgetDrawsTheStoredMonth() {
        View root = draw(ScheduleCalendarWidgetProvider.class, R.layout.widget_schedule_calendar, "schedule_calendar_data", WidgetJson.schedule(2026, 2));

        // Meet and Call on the 1st count; the next month's Later does not.
        assertEquals("2个日程", WidgetJson.text(root, R.id.tv_schedule_count));
        assertEquals(View.GONE, view(root, "widget_schedule_calendar_row_4").getVisibility());
        assertEquals("Meet", ((TextView) view(root, "widget_schedule_item_0_1")).getText().toString());
        assertEquals(Color.RED, background(view(root, "widget_schedule_item_0_1")));
        assertEquals("Call", ((TextView) view(root, "widget_schedule_item_0_2")).getText().toString());
        // The padding day's list container stays visible while its only entry is hidden.
        assertEquals(View.VISIBLE, view(root, "widget_schedule_list_28").getVisibility());
        assertEquals(View.GONE, view(root, "widget_schedule_item_28_1").getVisibility());

        view(root, "widget_schedule_day_cell_3").performClick();
        assertEquals("calendar", shadowOf(app).getNextStartedActivity().getStringExtra("open_page"));
    }

    @Test
    public void todayWidgetShowsTheListOrTheEmptyText() {
        View empty = draw(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule, "today_schedule_data", "{\"date\":\"x\",\"schedules\":[]}");
        // An empty schedule list hides the list and shows the empty text; one schedule reverses
        // this.
        assertEquals(View.GONE, empty.findViewById(R.id.schedule_list).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_text).getVisibility());

        View filled = draw(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule, "today_schedule_data", WidgetJson.today());
        assertEquals(View.VISIBLE, filled.findViewById(R.id.schedule_list).getVisibility());
        assertEquals(View.GONE, filled.findViewById(R.id.empty_text).getVisibility());
        filled.findViewById(R.id.widget_container).performClick();
        assertEquals("calendar", shadowOf(app).getNextStartedActivity().getStringExtra("open_page"));
    }

    @Test
    public void recordWidgetTapStartsRecording() {
        // The record widget is drawn with no payload; the key only lets the shared helper run, and
        // the null value removes it.
        View root = draw(RecordWidgetProvider.class, R.layout.widget_record, "unused", null);
        root.findViewById(R.id.widget_container).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The tap opens the main activity with start_record set.
        assertTrue(opened.getBooleanExtra("start_record", false));
    }
}
