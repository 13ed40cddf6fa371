/*
 * Exercises DateUtils formatting, parsing, calendar arithmetic and duration text with every clock
 * pinned to UTC, so the expected millisecond values do not depend on the machine's zone. setUp
 * switches the JVM default zone and the two shared formatters to UTC before each test. tearDown
 * restores only the default zone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    /**
     * Holds the default zone from before each test so tearDown can put it back; the formatters'
     * zones are left at UTC.
     */
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The shared static formatters keep their own zone, separate from the JVM default, so they
        // are set too; otherwise formatting and parsing could disagree with dateMillis.
        DateUtils.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        DateUtils.dateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void formatsAndParsesDates() {
        long millis = DateUtils.dateMillis(2024, 3, 7);
        assertEquals("2024-03-07", DateUtils.formatDay(millis));
        assertEquals(millis, DateUtils.parseDayToMillis("2024-03-07"));
        // 3_723_000 ms is 3600 + 120 + 3 = 3723 seconds, the time-of-day offset of 01:02:03 added
        // to midnight.
        assertEquals(millis + 3_723_000L, DateUtils.parseDateTimeMillis("2024-03-07 01:02:03"));
        assertEquals("2024-03-31", DateUtils.formatLastDayOfMonth(millis));
    }

    @Test
    public void emptyInputParsesToEpochOrNull() {
        // Empty text parses to 0, the epoch, rather than failing, while parseDate gives null for
        // null or unparseable text.
        assertEquals(0, DateUtils.parseDayToMillis(""));
        assertNull(DateUtils.parseDate((String) null));
        assertNull(DateUtils.parseDate(DateUtils.dateFormat, "not a date"));
    }

    @Test
    public void countsDaysAndMonths() {
        // The different hours (10:00 and 08:00, 46 hours apart) check that daysBetween counts
        // calendar days rather than whole 24-hour spans, and that swapping the arguments still
        // gives a positive 2.
        long mon = DateUtils.dateMillis(2024, 3, 4) + 10 * 3_600_000L;
        long wed = DateUtils.dateMillis(2024, 3, 6) + 8 * 3_600_000L;
        assertEquals(2, DateUtils.daysBetween(mon, wed));
        assertEquals(2, DateUtils.daysBetween(wed, mon));
        // November to February gives 3 even though the span is just over two months, so only the
        // month fields are compared.
        assertEquals(3, DateUtils.getInstance().monthsBetween("2023-11-30", "2024-02-01"));
        assertEquals(29, DateUtils.daysInMonth("2012-02-01"));
        // An unpadded month such as "2012-2" is rejected with -1 rather than parsed.
        assertEquals(-1, DateUtils.daysInMonth("2012-2"));
        assertTrue(DateUtils.isLeapYear("2000"));
        // 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is divisible by
        // 400, so it is.
        assertFalse(DateUtils.isLeapYear("1900"));
    }

    @Test
    public void formatsDurations() {
        // 3725 seconds is 1 h 2 min 5 s; formatMinSec folds the hour into 62 minutes, and 5400
        // seconds is 1.5 hours printed to two decimals.
        assertEquals("01:02:05", DateUtils.formatHms(3725));
        assertEquals("62:05", DateUtils.formatMinSec(3725));
        assertEquals("1.50", DateUtils.formatHoursDecimal(5400));
        assertEquals("1小时2分钟", DateUtils.formatDurationShort(3725));
        assertEquals("1分15.0秒", DateUtils.formatDuration(75));
        // Zero seconds yields an empty string rather than zero-valued text.
        assertEquals("", DateUtils.formatDuration(0));
    }
}
