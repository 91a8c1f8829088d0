/*
 * Holds date pattern constants and helpers that format, parse and shift dates against a "current"
 * time, which is the device clock plus a settable millisecond offset. Methods with no pattern use
 * a per-thread formatter from DateFormatThreadLocal. Methods with a pattern build a new
 * SimpleDateFormat on each call. Parse failures print the exception and yield null instead of
 * throwing. Day arithmetic goes through Calendar, so adding days rolls over month and year ends.
 */
package cn.evledex.common.http.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DateUtils {
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String COMPACT_DATE_TIME_FORMAT = "yyyyMMddHHmmss";
	public static final String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	public static final String CHINESE_DATE_FORMAT = "yyyy年MM月dd日";
	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String DOT_DATE_TIME_FORMAT = "yyyyMMdd.hhmmss";
	public static final String SLASH_MINUTE_FORMAT = "yyyy/MM/dd HH:mm";
	public static final String SLASH_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	public static final String CHINESE_MONTH_DAY_MINUTE_FORMAT = "MM月dd日 HH:mm";
	
	/**
	 * Used by the no-pattern formatDate, formatNow and parseDate, so each thread reuses one
	 * formatter instead of building one per call.
	 */
	private static ThreadLocal<DateFormat> dateFormatHolder = new DateFormatThreadLocal();
	
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat(COMPACT_DATE_TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat minuteFormat = new SimpleDateFormat(MINUTE_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat dotDateTimeFormat = new SimpleDateFormat(DOT_DATE_TIME_FORMAT, Locale.getDefault());
	public static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat(CHINESE_MONTH_DAY_MINUTE_FORMAT, Locale.getDefault());
	
	/**
	 * Milliseconds added to the device clock by getCurrentDate; a positive value moves "now"
	 * forward, and 0 means the plain device time.
	 */
	private static long timeOffset = 0;
	
	public static Date getCurrentDate(){
		long millSeconds = new Date().getTime() + timeOffset;
		Date date = new Date(millSeconds);
		return date;
	}
	
	private static Calendar getCalendar(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getCurrentDate());
		return calendar;
	}
	
	/**
	 * Undoes getCurrentDate's shift: with an offset of 5000, a date comes back 5000 ms earlier.
	 * The date must not be null.
	 */
	private static Date removeTimeOffset(Date date){
		long millSeconds = date.getTime() - timeOffset;
		Date newDate = new Date(millSeconds);
		return newDate;
	}
	
	private static String formatNow() {
		final Date date = getCurrentDate();
		return dateFormatHolder.get().format(date);
	}
	
	private static String formatDate(final Date date)
	{
		return dateFormatHolder.get().format(date);
	}
	
	/**
	 * A null pattern falls back to DATE_TIME_FORMAT; any other pattern gets a fresh formatter for
	 * this call only.
	 */
	private static String formatNow(String pattern){
		final Date date = getCurrentDate();
		if (pattern == null) {
			pattern = DATE_TIME_FORMAT;
		}
		return new SimpleDateFormat(pattern).format(date);
	}
	
	/**
	 * Returns null for a null date before the pattern is looked at.
	 */
	private static String formatDate(final Date date, String pattern) {
		if (date == null) {
			return null;
		}
		
		if (pattern == null) {
			pattern = DATE_TIME_FORMAT;
		}
		return new SimpleDateFormat(pattern).format(date);
	}
	
	/**
	 * Parses with the thread's yyyy-MM-dd HH:mm:ss formatter; on a mismatch the ParseException
	 * trace is printed and null is returned, so callers must check for null.
	 */
	private static Date parseDate(final String stringDate) {
		Date date = null;
		try {
			date = dateFormatHolder.get().parse(stringDate);
		} catch (final ParseException pe) {
			pe.printStackTrace();
		}
		return date;
	}
	
	/**
	 * Unlike formatDate, a null pattern is not replaced with the default here.
	 */
	private static Date parseDate(final String stringDate, String pattern) {
		Date date = null;
		try {
			date = new SimpleDateFormat(pattern).parse(stringDate);
		} catch (final ParseException pe) {
			pe.printStackTrace();
		}
		return date;
	}
	
	private static long getTimeOffset() {
		return timeOffset;
	}

	private static void setTimeOffset(long timeOffset) {
		DateUtils.timeOffset = timeOffset;
	}
	
	/**
	 * Returns Sunday=1 through Saturday=7, taken from the offset-adjusted current time rather than
	 * the raw device clock.
	 */
	private static int getDayOfWeek(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getCurrentDate());
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
	
	private static List<Date> getWeekRange(){
		List<Date> result = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Steps back to Monday. DAY_OF_WEEK counts from Sunday=1 to Saturday=7, so on Wednesday
		// (4) this adds -2 days and on Sunday -6. The end date is six days later. This uses the
		// device clock without timeOffset and keeps the current time of day.
		dayOfWeek = (dayOfWeek + 5) % 7;
		dayOfWeek = -dayOfWeek;
		
		calendar.add(Calendar.DATE, dayOfWeek);
		Date weekStartDate = calendar.getTime();
		result.add(weekStartDate);
		
		calendar.add(Calendar.DATE, 6);
		Date weekEndDate = calendar.getTime();
		result.add(weekEndDate);
		
		return result;
	}
	
	/**
	 * Calendar is lenient by default, so setting DATE past the month's end rolls over: January 30
	 * plus 5 gives February 4. Negative days go back the same way, and the time of day is kept.
	 */
	private static Date getDateAfterDays(int days){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(getCurrentDate());
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + days);
		return calendar.getTime();
	}
	
	/**
	 * Same roll-over as getDateAfterDays, but counted from the given date instead of now; aDate
	 * must not be null.
	 */
	private static Date addDays(Date aDate, final int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(aDate);
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + days);
		return calendar.getTime();
	}
}
