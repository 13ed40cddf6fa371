/*
 * Provides static date helpers that turn epoch milliseconds and Date values into fixed text
 * patterns, parse those patterns back, find month and week boundaries, compare days and render
 * durations as text. Many methods reuse one static Calendar and a set of static SimpleDateFormat
 * instances, resetting the calendar with clear() and the current default zone before each use, so
 * whatever one call leaves in it is overwritten by the next. The "now" formatters go through
 * syncNow, which stores either the device time or, when the device year is 2013 or earlier,
 * whatever a background HTTP fetch later writes into netTime, tracked by synced and retryCount. A
 * lazily created singleton exists only to reach the few instance methods, which themselves read
 * only static state.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// ===================================================
// 功能：日期处理类
//		 取得网络时间
// ===================================================
public class DateUtils {
	/**
	 * Created by getInstance on first use; needed only to call the instance methods.
	 */
	public static DateUtils instance = null;
	/**
	 * Last time stored by syncNow or the background fetch; null until one of them stores a value.
	 */
	public static Date netTime;
	/**
	 * Reset to false by each syncNow and set true once a time is stored; the fetch loop stops when
	 * it is true.
	 */
	public static boolean synced = false;
	/**
	 * Failed network attempts since the last syncNow; the fetch loop gives up once it reaches 3.
	 */
	public static int retryCount = 0;

	/**
	 * Built with the default locale and zone at class load; each formatter fixes one pattern
	 * shared by the matching format and parse methods.
	 */
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
	public static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
	public static SimpleDateFormat monthFormat = new SimpleDateFormat("MM", Locale.getDefault());
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());

	/**
	 * Shared by many methods below, each of which resets it before use; nothing stored in it
	 * survives the next such call.
	 */
	public static Calendar calendar=Calendar.getInstance(Locale.CHINA);
	/**
	 * Created at class load, so it keeps the zone that was default then; only getZoneOffset reads
	 * it.
	 */
	public static Calendar defaultCalendar=Calendar.getInstance();

	/**
	 * 86,400,000 ms; addDaysToMillis adds exact multiples of it.
	 */
	public static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000L;
	public static long offset = 0;

	public static int SECONDS_PER_DAY = 24*60*60;
	public static int SECONDS_PER_HOUR = 60*60;

	/**
	 * Creates the object on the first call and returns the same one afterwards.
	 */
	public static DateUtils getInstance() {
		if (null == instance) {
			instance = new DateUtils();
		}
		return instance;
	}

	
	// ============================================
	// 日期检查
	// ============================================

	// ===================================
	// 函数名: isLeapYear
	// 功能: 判断是否为闰年
	// 形参: dateString 形如 2011-1-1 能解析到的含有年的日期字符串
	// 返回值: 是否为闰年
	// ===================================
	public static boolean isLeapYear(String dateString) {
		// Strings shorter than four characters count as not leap; otherwise the first four
		// characters must be digits or parseInt throws NumberFormatException.
		if (dateString.length() < 4) {
			return false;
		}
		int year = Integer.parseInt(dateString.substring(0, 4));
		// Gregorian rule: 2000 and 2012 are leap years, 1900 and 2011 are not.
		if (year % 400 == 0) {
			return true;
		} else {
			if (year % 4 == 0 && year % 100 != 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	// ===================================
	// 函数名: daysInMonth
	// 功能: 判断天数
	// 形参: dateString 形如 2011-01-01 能解析到的含有月和年的日期字符串
	// 返回值: 月份天数
	// ===================================
	public static int daysInMonth(String dateString) {
		if (dateString.length() < 7) {
			return -1;
		}
		// The month is read from characters 5 and 6, so it must be zero-padded: "2012-02-10" gives
		// 2, and since 2012 is leap the result is 29.
		int month = Integer.parseInt(dateString.substring(5, 7));
		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
			return 31;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			return 30;
		} else if (month == 2) {
			if (isLeapYear(dateString)) {
				return 29;
			} else {
				return 28;
			}
		}
		// Months outside 1 to 12, such as 13, fall through to -1.
		return -1;
	}

	// ============================================
	// 格式化日期
	// ============================================
	// 日期转字符串（日期格式为yyyy-MM-dd）
	public static String formatDay(long time) {
		// The calendar only turns the millis into a Date here; the text follows the formatter's
		// own zone, fixed when it was built.
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return dateFormat.format(calendar.getTime());
	}

	// 日期转字符串（日期格式为yyyy-MM-dd）
	public static String formatDay(Date date) {
		return dateFormat.format(date);
	}

	// 日期转字符串（日期格式为yyyy-MM-dd HH:mm:ss）
	public static String formatDateTime(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return dateTimeFormat.format(calendar.getTime());
	}

	// 日期转字符串（日期格式为yyyy-MM-dd HH:mm:ss）
	public static String formatDateTime(Date date) {
		return dateTimeFormat.format(date);
	}

	// 【当前时间】转字符串（日期格式为yyyy-MM-dd HH:mm:ss）
	public static String formatNowDateTime() {
		// Formats whatever syncNow returns: the device time when its year is after 2013, otherwise
		// the last stored netTime.
		return dateTimeFormat.format(syncNow());
	}

	// 日期转字符串（日期格式为dd）
	public static String formatDayOfMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return dayFormat.format(calendar.getTime());
	}

	// 日期转字符串（日期格式为MM-dd）
	public static String formatMonthDay(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return monthDayFormat.format(calendar.getTime());
	}

	// 日期转字符串（取MM-dd中的dd）
	public static String formatDayPart(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Formats as MM-dd and splits on the dash: the seventh of March gives "03-07", so index 1
		// is "07".
		return monthDayFormat.format(calendar.getTime()).split("-")[1];
	}

	// 日期转字符串（取MM-dd中的MM）
	public static String formatMonthPart(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Same split as formatDayPart but takes index 0, so the seventh of March gives "03".
		return monthDayFormat.format(calendar.getTime()).split("-")[0];
	}

	// 日期转字符串（日期格式为yyyy-MM）
	public static String formatYearMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return yearMonthFormat.format(calendar.getTime());
	}

	// 日期转字符串（日期格式为MM）
	public static String formatMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return monthFormat.format(calendar.getTime());
	}

	// 【当前时间】转字符串（日期格式为yyyy-MM-dd）
	public static String formatNowDate() {
		return dateFormat.format(DateUtils.syncNow());
	}

	// 日期转字符串（时间格式位HH:mm）
	public static String formatTime(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return timeFormat.format(calendar.getTime());
	}

	// 【当前时间】转字符串（时间格式位HH:mm）
	public static String formatNowTime() {
		return timeFormat.format(syncNow());
	}

	/**
	 * Values 1 to 12 give the number followed by the month character; any other value gives an
	 * empty string.
	 */
	public static String formatChineseMonth(int month) {
		switch (month) {
		case 1:
			return "1 月";
		case 2:
			return "2 月";
		case 3:
			return "3 月";
		case 4:
			return "4 月";
		case 5:
			return "5 月";
		case 6:
			return "6 月";
		case 7:
			return "7 月";
		case 8:
			return "8 月";
		case 9:
			return "9 月";
		case 10:
			return "10 月";
		case 11:
			return "11 月";
		case 12:
			return "12 月";
		default:
			return "";
		}
	}
	
	/**
	 * Every abbreviation ends with a period except May; values outside 1 to 12 give an empty
	 * string.
	 */
	public static String formatEnglishMonth(int month) {
		switch (month) {
		case 1:
			return "Jan.";
		case 2:
			return "Feb.";
		case 3:
			return "Mar.";
		case 4:
			return "Apr.";
		case 5:
			return "May";
		case 6:
			return "Jun.";
		case 7:
			return "Jul.";
		case 8:
			return "Aug.";
		case 9:
			return "Sep.";
		case 10:
			return "Oct.";
		case 11:
			return "Nov.";
		case 12:
			return "Dec.";
		default:
			return "";
		}
	}

	public static String formatFirstDayOfMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// getActualMinimum is 1 for the Gregorian calendar, so this is the first day of the month
		// that contains time.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		return dateFormat.format(calendar.getTime());
	}

	public static String formatLastDayOfMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// getActualMaximum follows the month and year: 29 for February in a leap year, 30 for
		// April.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatFirstDayOfNextMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// The month is moved before the day is set, and add clamps the day, so from January 31 it
		// lands in February rather than March before the day is replaced.
		calendar.add(Calendar.MONTH,1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatLastDayOfNextMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		calendar.add(Calendar.MONTH,1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatFirstDayOfPrevMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Stepping back from March 31 clamps to February's last day, and the first of February is
		// then set.
		calendar.add(Calendar.MONTH,-1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatLastDayOfPrevMonth(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		calendar.add(Calendar.MONTH,-1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatMonday(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Picks the Monday of the calendar week containing time; which week that is depends on the
		// first day of the week for the calendar's locale.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatNextWeekMonday(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Moves one week ahead first, then picks Monday within that week.
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatSundayInTwoWeeks(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Moves two weeks ahead, then picks Sunday within that week.
		calendar.add(Calendar.WEEK_OF_YEAR, 2);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatNextWeekSunday(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		calendar.add(Calendar.WEEK_OF_YEAR, 1);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatPrevWeekMonday(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return dateFormat.format(calendar.getTime());
	}
	
	public static String formatPrevWeekSunday(long time) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return dateFormat.format(calendar.getTime());
	}
	
	// ============================================
	// 日期字符转为毫秒数时间戳
	// 1900到1970的毫秒数将以负数表达
	// ============================================
	// 日期字符串（日期格式为yyyy-MM-dd）转毫秒数时间
	public static long parseDayToMillis(String time) {
		// Empty or null text returns 0; otherwise the text goes through the shared yyyy-MM-dd
		// formatter, and the calendar only carries the parsed Date back to epoch millis.
		if (TextUtils.isEmpty(time)) return 0;
		Date date = parseDate(dateFormat, time);
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTime(date);
		return calendar.getTimeInMillis(); 
	}

	// 日期字符串（日期格式为yyyy-MM-dd HH:mm:ss）转毫秒数时间
	public static long parseDateTimeMillis(String time) {
		if (TextUtils.isEmpty(time)) return 0;
		Date date = parseDate(dateTimeFormat, time);
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTime(date);
		return calendar.getTimeInMillis();
	}

	// ============================================
	// 字符转Date
	// ============================================
	// 根据指定格式转换时间
	public static Date parseDate(SimpleDateFormat dateFormat, String date) {
		// A ParseException is printed and null is returned, so callers must be ready for null.
		// parse reads from the start of the text and may ignore trailing characters, so
		// "2024-01-05xyz" still parses.
		Date dt = null;
		try {
			dt = dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt;
	}

	// 日期字符串（日期格式为yyyy-MM-dd）转 Date
	public static Date parseDate(String time) {
		// Null or empty text returns null without trying to parse.
		if (TextUtils.isEmpty(time)) return null;
		return parseDate(dateFormat, time);
	}

	// 日期字符串（日期格式为yyyy-MM-dd HH:mm:ss）转 Date
	public static Date parseDateTime(String time) {
		if (TextUtils.isEmpty(time)) return null;
		return parseDate(dateTimeFormat, time);
	}

	// 日期字符串（日期格式为yyyy-MM-dd HH:mm:ss） 转 Date
	public static Date parseDateTimeOrNull(String time) {
		// Follows the same path as parseDateTime: empty text or a failed parse both give null.
		if (TextUtils.isEmpty(time)) return null;
		return parseDate(dateTimeFormat, time);
	}

	// ============================================
	// 取得日期的各个属性 日期
	// ============================================
	public int getDayOfMonth(long time) {
		// 取得日期中的天
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Day of the month, 1 to 31, in the current default zone.
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	// ============================================
	// 取得各个属性 星期
	// ============================================
	public int getDayOfWeek(long time){
		//取得日期是星期几
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		// Uses Calendar numbering: 1 is Sunday through 7 for Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static long monthStartMillis(int year,int month){
		// Uses its own Calendar, so the shared one is untouched. The month is 1-based and shifted
		// to Calendar's 0-based field: month 3 gives local midnight on the first of March.
		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.YEAR,year);
		calendar.set(Calendar.MONTH,month-1);
		calendar.set(Calendar.DATE,1);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		Date date=calendar.getTime();
		return date.getTime();
	}

	public static long monthEndMillis(int year,int month){
		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.YEAR,year);
		calendar.set(Calendar.MONTH,month-1);
		// The day is set to 1 before adding a month so that add cannot clamp. Adding one month and
		// subtracting one day then lands on the last day: month 2 of a leap year gives the 29th at
		// 23:59:59.999.
		calendar.set(Calendar.DATE,1);
		calendar.set(Calendar.HOUR_OF_DAY,23);
		calendar.set(Calendar.MINUTE,59);
		calendar.set(Calendar.SECOND,59);
		calendar.set(Calendar.MILLISECOND,999);
		calendar.add(Calendar.MONTH,1);
		calendar.add(Calendar.DATE,-1);
		Date date=calendar.getTime();
		return date.getTime();
	}

	public static String formatHoursDecimal(int seconds){
		int hours=seconds/60/60;
		// The fraction is hundredths of an hour, truncated, not minutes: 5400 s gives 1 and
		// 1800/3600*100 = 50, so "1.50"; 4000 s gives "1.11".
		float hoursDecimal=(float)(seconds%3600)/60f/60f*100f;
		return String.format("%d.%02d",hours,(int)hoursDecimal);
	}

	public static String formatHms(long seconds){
		// 3725 s gives 1 hour, (3725 - 3600)/60 = 2 minutes and 5 seconds, so "01:02:05"; hours
		// are not wrapped at 24.
		int hours=(int)(seconds/60/60);
		int minutes=(int)((seconds-hours*3600)/60);
		int s=(int)(seconds%60);
		return String.format(Locale.getDefault(),"%02d:%02d:%02d",hours,minutes,s);
	}

	public static Calendar getCalendar(long time){
		// Returns the shared calendar itself, so any later call in this class that uses it changes
		// what the caller holds.
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return calendar;
	}

	public int monthsBetween(String aDateStr,String bDateStr){
		// Only the first two dash-separated parts are read, so both yyyy-MM and yyyy-MM-dd work:
		// "2020-11" to "2021-02" gives 12 + (2 - 11) = 3. A negative result means b is earlier.
		int aYear=Integer.valueOf(aDateStr.split("-")[0]);
		int aMonth=Integer.valueOf(aDateStr.split("-")[1]);
		int bYear=Integer.valueOf(bDateStr.split("-")[0]);
		int bMonth=Integer.valueOf(bDateStr.split("-")[1]);
		return (bYear-aYear)*12+(bMonth-aMonth);
	}

	public boolean isAfter(String dayStr1,String dayStr2){
		// True only when the first day is strictly later; equal days give false.
		long m1=parseDayToMillis(dayStr1);
		long m2=parseDayToMillis(dayStr2);
		return m1>m2;
	}

	public static boolean isSameMonth(String dayStr1,String dayStr2){
		// Compares the numbers, so a zero-padded and an unpadded month compare equal.
		int y1=Integer.valueOf(dayStr1.split("-")[0]);
		int m1=Integer.valueOf(dayStr1.split("-")[1]);

		int y2=Integer.valueOf(dayStr2.split("-")[0]);
		int m2=Integer.valueOf(dayStr2.split("-")[1]);
		return y1==y2&&m1==m2;
	}

	public int getZoneOffset(){
		// ZONE_OFFSET is the raw UTC offset in milliseconds without daylight saving, for example
		// 28,800,000 for UTC+8.
		return defaultCalendar.get(Calendar.ZONE_OFFSET);
	}

	// =========================================
	// 取得月的第一天的毫秒数
	// =========================================
	public static long getMonthStartMillis() {
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(currentTimeMillis());
		calendar.add(Calendar.MONTH,0);
		calendar.set(Calendar.DATE,1);
		calendar.set(Calendar.HOUR_OF_DAY,0);
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		return calendar.getTimeInMillis();
	}

	public static Date syncNow() {
		// Each call starts a fresh sync, so the flag and the retry count are reset before a path
		// is chosen.
		synced = false;
		retryCount = 0;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A device year after 2013 is accepted as a usable clock; that time is stored and returned
		// at once.
		if (year > 2013) {
			storeNetTime(currentTimeMillis());
			synced = true;
			return netTime;
		} else {
			// 从网路服务器取得网络时间
			fetchNetTime();
			// The fetch runs on its own thread, so this returns netTime as it was before the
			// fetch: null if nothing was stored yet, otherwise the earlier value.
			return netTime;
		}
	}

	public static void fetchNetTime() {
		// Each call starts one background thread, which retries until a time is stored or three
		// attempts have failed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (!isSynced() && getRetryCount() < 3) {
					URL url;
					URLConnection uc;
					try {
						url = new URL("http://www.bjtime.cn");
						uc = url.openConnection();
						uc.connect();
					} catch (IOException e) {
						// A failed connect counts one retry and waits 2 s; after the third failure
						// the loop ends without storing a time.
						setSynced(false);
						nextRetry();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						continue;
					}
					// getDate reads the response's Date header as epoch millis, or 0 when the
					// header is absent; setting synced then ends the loop.
					setNetTime(uc.getDate());
					setSynced(true);
				}

			}
		}).start();

	}

	public static int nextRetry() {
		// Post-increment: returns the count as it was before adding one.
		return retryCount++;
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static boolean isSynced() {
		return synced;
	}

	public static boolean setSynced(boolean synced) {
		return DateUtils.synced = synced;
	}

	public static void storeNetTime(long time) {
		netTime = new Date(time);
	}

	public static void setNetTime(long time) {
		storeNetTime(time);
	}

	public static Date addDays(Date base, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(base);
		// A day beyond the month's range is resolved by the lenient calendar, so the 30th plus 5
		// in a 31-day month lands on the 4th of the next month; negative counts move back the same
		// way.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
		return calendar.getTime();
	}

	public static long startOfDay(long millis) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		// Gives local midnight of the day containing millis, using the shared calendar and the
		// current default zone.
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public static long addDaysToMillis(long millis,long days){
		// Adds exact 24-hour blocks, not calendar days, so across a daylight-saving change the
		// local clock time of the result shifts by that change.
		return millis+MILLIS_PER_DAY*days;
	}

	public static boolean isSameDay(long day1, long day2) {
		// 判断两个日期是否为同一天
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(day1);
		// The second time gets its own Calendar in the default zone. All three fields must match,
		// so the same day number in different months counts as different days.
		Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
		calendar2.setTimeInMillis(day2);
		return (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
				&& (calendar2.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
				&& (calendar2.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static int daysBetween(long day1, long day2) {
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(day1);
		Calendar calendar2 = Calendar.getInstance(Locale.getDefault());
		calendar.setTimeZone(TimeZone.getDefault());
		calendar2.setTimeInMillis(day2);

		int count = 0;// 用作计算天数差
		// Only the later time is cut to midnight; the earlier one keeps its time of day and moves
		// forward one day per loop while it is still before the later one. 10:00 on day 1 and
		// 08:00 on day 3 give 2; the result is never negative, and equal times give 0.
		if (day1 < day2) {// 当day1小于day2时
			calendar2.set(Calendar.HOUR_OF_DAY, 0);
			calendar2.set(Calendar.MINUTE, 0);
			calendar2.set(Calendar.SECOND, 0);
			calendar2.set(Calendar.MILLISECOND, 0);
			while (calendar2.after(calendar)) {
				count = count + 1;
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			while (calendar.after(calendar2)) {
				count = count + 1;
				calendar2.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return count;
	}

	public static int hoursBetweenAfterDays(long alarmMillis,long startDayMillis,int dayCount){
		// The target is local midnight dayCount days after the start day. The alarm time is
		// subtracted and whole hours are kept, truncated toward zero: an alarm at 21:30 with
		// dayCount 1 gives 2 (2.5 h), and an alarm after the target gives a negative count.
		long diffMillis=startOfDay(addDays(new Date(startDayMillis),dayCount).getTime())-alarmMillis;
		int hours;
		hours=(int)(diffMillis/1000/3600);
		return hours;
	}

	public int dayOfYearDiff(String date, long afterThisDate){
		long date1 = parseDayToMillis(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date1);
		int day1 = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(afterThisDate);
		int day2 = calendar.get(Calendar.DAY_OF_YEAR);
		// Only the DAY_OF_YEAR numbers are subtracted: the first of February (32) to the first of
		// March (60, or 61 in a leap year) gives 28 or 29.
		return day2 - day1;
	}

	public static boolean isDayDiffAtLeast(long firstTime, long secondTime, int diff) {
		Calendar firstCalendar = Calendar.getInstance();
		firstCalendar.setTimeInMillis(firstTime);
		int dayOfYear = firstCalendar.get(Calendar.DAY_OF_YEAR);
		firstCalendar.setTimeInMillis(secondTime);
		int dayOfYear2 = firstCalendar.get(Calendar.DAY_OF_YEAR);
		// The same day-of-year subtraction as dayOfYearDiff, compared against diff; an earlier
		// secondTime gives a negative difference.
		if (dayOfYear2 - dayOfYear >= diff) {
			return true;
		}
		return false;
	}

	public static boolean isToday(long day) {
		// 判断是否为今天
		Calendar c = Calendar.getInstance(Locale.getDefault());
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(day);
		// Compares against a fresh Calendar holding the current device time.
		return (c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
				&& (c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
				&& (c.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static boolean isYesterday(long time) {
		Calendar c = Calendar.getInstance();
		// add rolls back across month and year boundaries, so on the first of a month yesterday is
		// the last day of the month before.
		c.add(Calendar.DAY_OF_MONTH, -1);
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		return (c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
				&& (c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
				&& (c.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH));
	}

	// 判断日期1与日期2的年月大小
	// 日期1和日期2都是YYYY-MM格式
	// 如果日期1晚于或等于日期2，返回true
	public static boolean isAfterMonth(String date1, String date2) {
		// Any parts after the month are ignored, so full yyyy-MM-dd strings also work and only
		// year and month are compared.
		int year1 = Integer.valueOf(date1.split("-")[0]);
		int month1 = Integer.valueOf(date1.split("-")[1]);

		int year2 = Integer.valueOf(date2.split("-")[0]);
		int month2 = Integer.valueOf(date2.split("-")[1]);
		if (year1 > year2) {
			return true;
		} else if (year1 == year2 && month1 >= month2) {
			return true;
		} else {
			return false;
		}

	}

	public static long currentTimeMillis(){
		return System.currentTimeMillis();
	}

	public static int currentYear(){
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int currentMonth(){
		// Calendar.MONTH is 0-based, so adding 1 gives 1 to 12.
		return Calendar.getInstance().get(Calendar.MONTH)+1;
	}

	public static int currentDayOfMonth(){
		return Calendar.getInstance().get(Calendar.DATE);
	}

	public static void setOffset(long offset) {
		DateUtils.offset = offset;
	}

	public static int yearsSince(long birthdayTime){
		String now=formatDay(currentTimeMillis());
		String birthdayDay=formatDay(birthdayTime);
		int yearNow=Integer.valueOf(now.split("-")[0]);
		int monthNow=Integer.valueOf(now.split("-")[1]);
		int dayNow=Integer.valueOf(now.split("-")[2]);

		int yearBirthday=Integer.valueOf(birthdayDay.split("-")[0]);
		int monthBirthday=Integer.valueOf(birthdayDay.split("-")[1]);
		int dayBirthday=Integer.valueOf(birthdayDay.split("-")[2]);

		// Both times become yyyy-MM-dd text and are compared part by part. A birth year equal to
		// or later than the current year gives 1. Otherwise the result is the year difference,
		// plus one once this year's anniversary has passed: born May 10, then on June 1
		// twenty-four years later the result is 25, and on May 10 itself it is 24.
		if(yearNow<=yearBirthday)return 1;
		if(monthNow>monthBirthday){
			return yearNow-yearBirthday+1;
		}else if(monthNow<monthBirthday){
			return yearNow-yearBirthday;
		}else{
			if(dayNow>dayBirthday){
				return yearNow-yearBirthday+1;
			}else{
				return yearNow-yearBirthday;
			}
		}

	}

	public static String formatMinutesSeconds(int seconds){
		// No padding is added: 125 gives "2'5''".
		return seconds/60+"'"+seconds%60+"''";
	}

	public static String formatMinSec(long seconds){
		int min=(int)(seconds/60);
		int sec=(int)(seconds%60);
		// 125 gives "02:05"; minutes are not wrapped at 60, so 3725 gives "62:05".
		return String.format(Locale.getDefault(),"%02d:%02d",min,sec);
	}

	public static String formatDurationShort(float duration){
		// Duration is in seconds and truncated; zero, negative values and NaN all reach the empty
		// string. For 3725, hours is scaled up to 3600 and subtracted to leave 125, then scaled
		// back to 1, giving 1 hour and 2 minutes.
		if(duration > 0 && duration < 60){
			return (int)duration + "秒";
		}else if (duration >= 60 && duration < 3600){
			int minutes = ((int)duration)/60;
			return minutes + "分";
		}else if(duration >= 3600){
			int hours = ((int)duration)/3600;
			hours*=3600;
			float minutesLast=duration;
			minutesLast-=hours;
			hours/=3600;
			int min=(int)minutesLast/60;
			return hours+"小时" + min + "分钟";
		}else{
			return "";
		}
	}

	public static String formatDuration(float duration){
		if(duration > 0 && duration < 60){
			// Seconds keep the float's text form: 45.5 gives "45.5" with the seconds unit, and 125
			// gives 2 minutes and "5.0" seconds.
			return duration + "秒";
		}else if (duration >= 60 && duration < 3600){
			int minutes = ((int)duration)/60;
			float seconds = duration - minutes*60;
			return minutes+"分"+seconds+"秒";
		}else if(duration >= 3600){
			int hours=((int)duration) / 3600;
			hours*=3600;
			float minutesLast=duration;
			minutesLast-=hours;
			hours/=3600;
			int min=(int)(minutesLast/60f);
			// Seconds are the duration minus the whole hours and minutes: 3725 gives 1 hour, 2
			// minutes and 5.0 seconds.
			float secondLast=duration;
			secondLast-=hours*3600;
			secondLast-=min*60;
			return hours+"小时"+min+"分钟"+secondLast+"秒";
		}else{
			return "";
		}
	}

	public static long dateMillis(int year,int month,int dayOfMonth){
		// clear() zeroes the time fields, so set(year, month-1, day) gives local midnight; month
		// is 1-based, so (y, 3, 1) is the first of March at 00:00.
		calendar.clear();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.set(year,month-1,dayOfMonth);
		return calendar.getTimeInMillis();
	}

}
