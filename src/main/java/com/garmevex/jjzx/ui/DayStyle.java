/*
 * Holds the colour constants and Chinese weekday names used to draw the calendar. It also maps a
 * column index to a Calendar weekday constant for either Monday-first or Sunday-first weeks.
 */
package com.garmevex.jjzx.ui;

import java.util.Calendar;

public class DayStyle {
	private static final String[] vecStrWeekDayNames = getWeekDayNames();

	// 抬头桔色底色
	public static final int iColorFrameHeader = 0xfff1ebdf;
	// 抬头字体颜色
	public static final int iColorTextHeader = 0xff04a7ad;
	// 黑色字体
	public static final int iColorText = 0xff000000;

	// 今天底色
	public static final int iColorBkgToday = 0xff54a7ad;

	// 背景白色
	public static final int iColorBkg = 0xffffffff;

	/**
	 * The array is indexed directly by the Calendar.SUNDAY to SATURDAY values 1 to 7. Other
	 * indices hold null.
	 */
	private static String[] getWeekDayNames() {
		String[] vec = new String[10];
		vec[Calendar.SUNDAY] = "周日";
		vec[Calendar.MONDAY] = "周一";
		vec[Calendar.TUESDAY] = "周二";
		vec[Calendar.WEDNESDAY] = "周三";
		vec[Calendar.THURSDAY] = "周四";
		vec[Calendar.FRIDAY] = "周五";
		vec[Calendar.SATURDAY] = "周六";
		return vec;
	}

	/**
	 * iDay must be a Calendar weekday value. Any index outside the array throws.
	 */
	public static String getWeekDayName(int iDay) {
		return vecStrWeekDayNames[iDay];
	}

	public static int getColorFrameHeader() {
		return iColorFrameHeader;
	}

	public static int getColorTextHeader() {
		return iColorTextHeader;
	}

	public static int getColorText() {
		return iColorText;
	}

	public static int getColorBkg(boolean bToday) {
		return bToday ? iColorBkgToday : iColorBkg;
	}

	/**
	 * With Monday first, index 0 gives MONDAY (2), index 5 gives SATURDAY (7), and index 6 gives
	 * 8, which wraps to SUNDAY (1). With Sunday first, index n gives n + 1. Any other first day
	 * returns -1.
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		int iWeekDay = -1;
		if (iFirstDayOfWeek == Calendar.MONDAY) {
			iWeekDay = index + Calendar.MONDAY;
			if (iWeekDay > Calendar.SATURDAY)
				iWeekDay = Calendar.SUNDAY;
		}
		if (iFirstDayOfWeek == Calendar.SUNDAY) {
			iWeekDay = index + Calendar.SUNDAY;
		}
		return iWeekDay;
	}

	public static final int iColorLayoutTopBg = 0xffe7e7e5;
	public static final int iColorBkgSelected = 0xffed7539;
	public static final int iColorBkgCheckedSelected = 0xfff6bea2;
	public static final int iColorTextSelected = 0xffffffff;
	public static final int iColorTextToday = 0xff002200;
}
