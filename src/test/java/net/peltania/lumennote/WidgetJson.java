/*
 * Builds the JSON payloads the widget tests store, in the shape the parsers accept. grid walks one
 * day at a time from the grid's opening Sunday, writing each day's number, month flag, a false
 * isToday and an item list; items go only on the 1st and on the first day after the month.
 * todayCell and cellOfFirst give the grid index of a date, so tests find today's cell without
 * hard-coding the calendar.
 */
package net.peltania.lumennote;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Widget payloads as Dart sends them: a 42-day grid from the Sunday before the 1st. */
final class WidgetJson {
    /**
     * Colour of the calendar files and of status-2 schedules; its int cast is the ARGB value the
     * widgets draw.
     */
    static final long BLUE = 0xFF3366CCL;
    /**
     * Colour of status-1 schedules and of today's entry; its low 32 bits are the value the tests
     * compare with Color.RED.
     */
    static final long RED = 4294901760L;

    private WidgetJson() {
    }

    /** The 1st holds three files (the second with a blank title and colour 0); the first day after the month holds one. */
    static String calendar(int year, int month, int days) {
        return grid(year, month, days, false);
    }

    /** The 1st holds two schedules (status 1 red, status 2 blue); the first day after the month holds one. */
    static String schedule(int year, int month) {
        return grid(year, month, 42, true);
    }

    /** The current month's grid whose last cell, a day of the next month, has today's number. */
    static String currentMonthWithTodayInPadding(boolean schedules) {
        try {
            Calendar now = Calendar.getInstance();
            JSONObject grid = new JSONObject(grid(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 42, schedules));
            // At most 6 leading cells plus 31 days fill 37 cells, so cell 41 always lies in the
            // next month; only its number changes and isCurrentMonth stays false.
            grid.getJSONArray("days").getJSONObject(41).put("day", String.valueOf(now.get(Calendar.DAY_OF_MONTH)));
            return grid.toString();
        } catch (JSONException e) {
            // Wrapping JSONException keeps checked exceptions out of the callers' signatures.
            throw new AssertionError(e);
        }
    }

    static int todayCell() {
        Calendar now = Calendar.getInstance();
        // Example: February 2026 begins on a Sunday, so the 1st is cell 0 and the 15th is cell 14.
        return cellOfFirst(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1) + now.get(Calendar.DAY_OF_MONTH) - 1;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String today() {
        try {
            return new JSONObject().put("date", "2026-02-01")
                    .put("schedules", new JSONArray().put(new JSONObject().put("title", "Meet").put("color", RED))).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static int cellOfFirst(int year, int month) {
        Calendar first = Calendar.getInstance();
        // clear drops the current time so set gives midnight on the 1st; the month is 1-based here
        // and 0-based in Calendar.
        first.clear();
        first.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so this is the number of leading
        // cells, 0 to 6.
        return first.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static String grid(int year, int month, int count, boolean schedules) {
        try {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(year, month - 1, 1);
            // Stepping back by the leading-cell count lands on the Sunday that opens the grid; add
            // rolls over month and year ends.
            day.add(Calendar.DAY_OF_YEAR, -cellOfFirst(year, month));
            JSONArray days = new JSONArray();
            boolean afterMonth = false;
            // A count below 42 gives a short grid, as calendar(2026, 2, 41) does for the test
            // where the calendar widget leaves its grid undrawn.
            for (int i = 0; i < count; i++) {
                boolean inMonth = day.get(Calendar.MONTH) == month - 1;
                JSONArray items = new JSONArray();
                if (inMonth && day.get(Calendar.DAY_OF_MONTH) == 1) {
                    items.put(item(schedules, "Meet", 1, schedules ? RED : BLUE))
                            .put(item(schedules, schedules ? "Call" : " ", 2, schedules ? BLUE : 0));
                    if (!schedules) {
                        // A title-only entry, which the calendar parser gives its default colour.
                        items.put(new JSONObject().put("title", "C"));
                    }
                } else if (!inMonth && i > 7 && !afterMonth) {
                    afterMonth = true;
                    items.put(item(schedules, "Later", 1, BLUE));
                }
                JSONObject cell = new JSONObject().put("day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)))
                        .put("isCurrentMonth", inMonth).put("isToday", false).put("hasData", items.length() > 0)
                        .put(schedules ? "schedules" : "files", items);
                days.put(cell);
                day.add(Calendar.DAY_OF_YEAR, 1);
            }
            // The month is zero-padded, for example 02, while the year is written plain.
            return new JSONObject().put("year", String.valueOf(year)).put("month", String.format("%02d", month))
                    .put("days", days).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject item(boolean schedule, String title, int status, long color) throws JSONException {
        JSONObject item = new JSONObject().put("title", title).put("color", color);
        // Only schedule items carry a status; calendar files have title and colour alone.
        return schedule ? item.put("status", status) : item;
    }
}
