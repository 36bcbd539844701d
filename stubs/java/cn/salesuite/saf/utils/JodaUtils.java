/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates as the program writes them: yyyy-MM-dd unless a pattern is given. */
public class JodaUtils {
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	/** Units of compareIsBefore, coarsest first. */
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	public static Date parseDate(String text) {
		return parseDate(text, DATE_PATTERN);
	}

	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String formatDate(Date date) {
		return format(date, DATE_PATTERN);
	}

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static Date addDay(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * Whether src comes before dest, both cut to the unit: 0 year, 1 month, 2 day, 3 hour,
	 * 4 minute, 5 second.
	 */
	public static boolean compareIsBefore(Date src, Date dest, int unit) {
		return cut(src, unit).before(cut(dest, unit));
	}

	private static Date cut(Date date, int unit) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		for (int i = unit + 1; i < FIELDS.length; i++) {
			c.set(FIELDS[i], FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
		}
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Calendar string2Calendar(String text) {
		Date date = parseDate(text);
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/** The weekday's name: 星期日 ... 星期六. */
	public static String getWeek(Date date) {
		return new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
	}
}
