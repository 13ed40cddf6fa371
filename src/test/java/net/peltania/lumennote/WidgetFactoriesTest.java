/*
 * Exercises the RemoteViews factories behind the calendar, schedule calendar and today schedule
 * widgets. Each test stores a JSON payload in the WidgetData preferences, builds the service, asks
 * it for a factory and lets onDataSetChanged load the payload. Cells are then inflated from the
 * RemoteViews the factory returns and inspected by id. The payloads come from WidgetJson, where
 * February 2026 starts on a Sunday, so cell 0 is the 1st and cell 28 is March 1st.
 */
package net.peltania.lumennote;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetFactoriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, String key, String json) {
        // commit writes synchronously so onDataSetChanged sees the value; a null value removes the
        // key, which the tests use for having no data.
        app.getSharedPreferences("WidgetData", 0).edit().putString(key, json).commit();
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service).onGetViewFactory(new Intent());
        // The factory holds no data until this runs, so getCount and getViewAt must come after it.
        factory.onDataSetChanged();
        return factory;
    }

    private View cell(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Applying the RemoteViews against a real parent inflates an actual view tree that can be
        // searched by id.
        return factory.getViewAt(position).apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    @Test
    public void calendarFactoryServesTheStoredMonth() {
        RemoteViewsService.RemoteViewsFactory factory = factory(CalendarWidgetService.class, "calendar_data", WidgetJson.calendar(2026, 2, 42));

        assertEquals(42, factory.getCount());
        View first = cell(factory, 0);
        assertEquals("1", text(first, R.id.tv_day));
        assertEquals("Meet", text(first, R.id.view_item_1));
        // The second file's title is blank, so the fixed label is shown in its place.
        assertEquals("录音文件", text(first, R.id.view_item_2));
        // Cell 1, the 2nd, has no files, so its first item slot is hidden.
        assertEquals(View.GONE, cell(factory, 1).findViewById(R.id.view_item_1).getVisibility());
        // Cell 28 is March 1st, the first day after February 2026's 28 days, and its number is
        // drawn grey.
        assertEquals(Color.parseColor("#CCCCCC"), ((TextView) cell(factory, 28).findViewById(R.id.tv_day)).getCurrentTextColor());
        // Position 42 lies past the 42 cells and gets ? as its day text.
        assertEquals("?", text(cell(factory, 42), R.id.tv_day));
    }

    @Test
    public void calendarFactoryGeneratesTheCurrentMonthWithoutData() {
        // With the key removed, the factory builds the current month itself, still 42 cells, and
        // marks today.
        RemoteViewsService.RemoteViewsFactory factory = factory(CalendarWidgetService.class, "calendar_data", null);

        assertEquals(42, factory.getCount());
        assertEquals("今", text(cell(factory, WidgetJson.todayCell()), R.id.tv_day));
    }

    @Test
    public void calendarFactoriesMarkTodayOnlyInTheShownMonth() {
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Every day in this payload has isToday false, and cell 41, in the next month, carries
        // today's number, so the marker must come from the factory comparing the shown month with
        // the current date.
        RemoteViewsService.RemoteViewsFactory calendar = factory(CalendarWidgetService.class, "calendar_data", WidgetJson.currentMonthWithTodayInPadding(false));
        assertEquals("今", text(cell(calendar, WidgetJson.todayCell()), R.id.tv_day));
        // The padding cell that happens to carry today's number keeps it as plain text.
        assertEquals(today, text(cell(calendar, 41), R.id.tv_day));

        RemoteViewsService.RemoteViewsFactory schedule = factory(ScheduleCalendarWidgetService.class, "schedule_calendar_data", WidgetJson.currentMonthWithTodayInPadding(true));
        assertEquals("今", text(cell(schedule, WidgetJson.todayCell()), R.id.tv_day));
        assertEquals(today, text(cell(schedule, 41), R.id.tv_day));
    }

    @Test
    public void scheduleFactoryServesTheStoredMonth() {
        RemoteViewsService.RemoteViewsFactory factory = factory(ScheduleCalendarWidgetService.class, "schedule_calendar_data", WidgetJson.schedule(2026, 2));

        View first = cell(factory, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_schedules).getVisibility());
        assertEquals("Meet", text(first, R.id.tv_schedule_title_1));
        // The stored long keeps only its low 32 bits as the ARGB colour.
        assertEquals(Color.RED, ((ColorDrawable) first.findViewById(R.id.layout_schedule_1).getBackground()).getColor());
        // The dot colour follows the status, not the item's own colour: status 1, the red item,
        // gets 0xFF34C759 and status 2 gets 0xFFFF9500.
        assertEquals(0xFF34C759, dot(first, R.id.view_schedule_dot_1));
        assertEquals(0xFFFF9500, dot(first, R.id.view_schedule_dot_2));
        assertEquals(View.GONE, cell(factory, 1).findViewById(R.id.layout_schedules).getVisibility());
        // Padding days here use #66000000 text rather than the calendar factory's #CCCCCC.
        assertEquals(Color.parseColor("#66000000"), ((TextView) cell(factory, 28).findViewById(R.id.tv_day)).getCurrentTextColor());
    }

    private static int dot(View root, int id) {
        // The dots are shape drawables, so their fill is read as the default colour of the colour
        // state list.
        return ((GradientDrawable) root.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void scheduleFactoryGeneratesTheCurrentMonthWithoutValidData() {
        // A payload with only a year is rejected as a whole, so the factory falls back to the
        // generated current month with no schedules.
        RemoteViewsService.RemoteViewsFactory factory = factory(ScheduleCalendarWidgetService.class, "schedule_calendar_data", "{\"year\":\"2026\"}");

        assertEquals(42, factory.getCount());
        View today = cell(factory, WidgetJson.todayCell());
        assertEquals("今", text(today, R.id.tv_day));
        assertEquals(View.GONE, today.findViewById(R.id.layout_schedules).getVisibility());
    }

    @Test
    public void todayFactoryServesOneRowPerSchedule() {
        RemoteViewsService.RemoteViewsFactory factory = factory(TodayScheduleWidgetService.class, "today_schedule_data", WidgetJson.today());

        assertEquals(1, factory.getCount());
        View row = cell(factory, 0);
        assertEquals("Meet", text(row, R.id.schedule_title));
        assertEquals(Color.RED, ((ColorDrawable) row.findViewById(R.id.item_container).getBackground()).getColor());

        // With no stored payload the list simply has no rows.
        assertEquals(0, factory(TodayScheduleWidgetService.class, "today_schedule_data", null).getCount());
        // An entry without a colour rejects the whole payload.
        assertEquals(0, factory(TodayScheduleWidgetService.class, "today_schedule_data", "{\"date\":\"x\",\"schedules\":[{\"title\":\"a\"}]}").getCount());
    }
}
