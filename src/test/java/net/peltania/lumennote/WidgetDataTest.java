/*
 * Checks the JSON parsers behind the widgets: optional fields get defaults, while a missing
 * required field anywhere rejects the whole payload with null instead of skipping the faulty day
 * or item.
 */
package net.peltania.lumennote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetDataTest {
    /**
     * A minimal day with no isToday and no files, both of which CalendarData fills in.
     */
    private static final String DAY = "{\"day\":\"1\",\"isCurrentMonth\":true,\"hasData\":false}";

    @Test
    public void calendarDataFillsDefaultsAndRejectsTheWholeMonthOnOneBadDay() {
        CalendarData month = CalendarData.Companion.parse("{\"year\":\"2026\",\"month\":\"2\",\"days\":[" + DAY
                + ",{\"day\":\"2\",\"isCurrentMonth\":false,\"hasData\":true,\"files\":[{\"title\":\"a\"}]}]}");
        assertFalse(month.getDays().get(0).isToday());
        assertTrue(month.getDays().get(0).getFiles().isEmpty());
        // A file holding only a title gets the parser's default colour.
        assertEquals(4294111989L, month.getDays().get(1).getFiles().get(0).getColor());

        assertNull(CalendarData.Companion.parse(null));
        assertNull(CalendarData.Companion.parse("[]"));
        assertNull(CalendarData.Companion.parse("{\"year\":\"2026\",\"days\":[" + DAY + "]}"));
        assertNull(CalendarData.Companion.parse("{\"year\":\"2026\",\"month\":\"2\",\"days\":[{\"day\":\"1\",\"isCurrentMonth\":true}]}"));
        // DAY has a single closing brace, so this appends a files list whose one entry has no
        // title, and that entry alone rejects the month.
        assertNull(CalendarData.Companion.parse("{\"year\":\"2026\",\"month\":\"2\",\"days\":[" + DAY.replace("}", ",\"files\":[{}]}") + "]}"));
    }

    @Test
    public void scheduleDataRequiresEveryDayAndItemKey() {
        String item = "{\"title\":\"a\",\"status\":1,\"color\":4294901760}";
        String day = "{\"day\":\"1\",\"isCurrentMonth\":true,\"isToday\":false,\"hasData\":true,\"schedules\":[" + item + "]}";
        ScheduleData month = ScheduleData.Companion.parse("{\"year\":\"2026\",\"month\":\"2\",\"days\":[" + day + "]}");
        assertEquals(4294901760L, month.getDays().get(0).getSchedules().get(0).getColor());

        // Unlike CalendarData, ScheduleData needs isToday on every day and status on every item.
        assertNull(ScheduleData.Companion.parse("{\"year\":\"2026\",\"month\":\"2\",\"days\":[" + day.replace(",\"isToday\":false", "") + "]}"));
        assertNull(ScheduleData.Companion.parse("{\"year\":\"2026\",\"month\":\"2\",\"days\":[" + day.replace(",\"status\":1", "") + "]}"));
        assertNull(ScheduleData.Companion.parse("{\"month\":\"2\",\"days\":[]}"));
        // Today's payload is rejected without a date even when its schedule list is valid, and
        // also for text that is not JSON.
        assertNull(TodayScheduleData.Companion.parse("{\"schedules\":[]}"));
        assertNull(TodayScheduleData.Companion.parse("not json"));
    }
}
