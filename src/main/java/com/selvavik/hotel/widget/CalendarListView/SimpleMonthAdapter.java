package com.selvavik.hotel.widget.CalendarListView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvavik.hotel.utility.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * One SimpleMonthView per month, from the month of the first bookable day to the month of the
 * last one. The first bookable day is TimeUtil's check-in day (yesterday until 6 a.m.); the last
 * is 90 days after today, or the end of the controller's getMaxYear() when that is later.
 * <p>
 * Taps choose a range: the first tap sets check-in, a later day then sets check-out, and a tap
 * on or before check-in moves check-in there. With both chosen, the next tap starts over. The
 * last bookable day can only be a check-out.
 */
public class SimpleMonthAdapter extends BaseAdapter implements SimpleMonthView.OnDayClickListener {
	static final int BOOKING_DAYS = 90;

	final Context mContext;
	final DatePickerController mController;
	final CalendarDay mFirstDay;
	final CalendarDay mLastDay;
	final CalendarDay mToday;
	final SelectedDays<CalendarDay> mSelectedDays = new SelectedDays<CalendarDay>();
	/** Position to {"year", "month"}; the month is zero-based like Calendar.MONTH. */
	final HashMap<Integer, HashMap<String, Integer>> mMonthMap = new HashMap<Integer, HashMap<String, Integer>>();

	public SimpleMonthAdapter(Context context, DatePickerController controller, String beginDate, String endDate) {
		mContext = context;
		mController = controller;
		Calendar today = TimeUtil.getTodayCalendar();
		mToday = new CalendarDay(today);
		mFirstDay = parseDay(TimeUtil.getCheckinStr("yyyy-MM-dd"));
		Calendar last = TimeUtil.getTodayCalendar();
		last.add(Calendar.DAY_OF_MONTH, BOOKING_DAYS);
		CalendarDay lastDay = new CalendarDay(last);
		int maxYear = controller.getMaxYear();
		if (maxYear > lastDay.year) {
			lastDay = new CalendarDay(maxYear, Calendar.DECEMBER, 31);
		}
		mLastDay = lastDay;

		int months = (mLastDay.year - mFirstDay.year) * 12 + mLastDay.month - mFirstDay.month + 1;
		for (int i = 0; i < months; i++) {
			int m = mFirstDay.month + i;
			HashMap<String, Integer> ym = new HashMap<String, Integer>();
			ym.put("year", mFirstDay.year + m / 12);
			ym.put("month", m % 12);
			mMonthMap.put(i, ym);
		}

		// Given dates show only when check-in is bookable and check-out is a later bookable day.
		CalendarDay begin = parseDay(beginDate);
		if (begin != null && begin.compareTo(mFirstDay) >= 0 && begin.compareTo(mLastDay) < 0) {
			mSelectedDays.setFirst(begin);
			CalendarDay end = parseDay(endDate);
			if (end != null && end.compareTo(begin) > 0 && end.compareTo(mLastDay) <= 0) {
				mSelectedDays.setLast(end);
			}
		}
	}

	private static CalendarDay parseDay(String date) {
		if (TextUtils.isEmpty(date)) return null;
		Date d = TimeUtil.parseString2Date(date, "yyyy-MM-dd");
		if (d == null) return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return new CalendarDay(cal);
	}

	public HashMap<Integer, HashMap<String, Integer>> getSimpleMonthViewHashMap() {
		return mMonthMap;
	}

	void clearSelectedDays() {
		mSelectedDays.setFirst(null);
		mSelectedDays.setLast(null);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMonthMap.size();
	}

	@Override
	public Object getItem(int position) {
		return mMonthMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleMonthView monthView = convertView instanceof SimpleMonthView ? (SimpleMonthView) convertView
				: new SimpleMonthView(mContext);
		HashMap<String, Integer> ym = mMonthMap.get(position);
		monthView.setMonthParams(ym.get("year"), ym.get("month"), mFirstDay, mLastDay, mToday, mSelectedDays);
		monthView.setOnDayClickListener(this);
		return monthView;
	}

	@Override
	public void onDayClick(CalendarDay day) {
		if (day.compareTo(mFirstDay) < 0 || day.compareTo(mLastDay) > 0) return;
		CalendarDay first = mSelectedDays.getFirst();
		if (first != null && mSelectedDays.getLast() == null && day.compareTo(first) > 0) {
			mSelectedDays.setLast(day);
		} else {
			if (day.compareTo(mLastDay) == 0) return;
			mSelectedDays.setFirst(day);
			mSelectedDays.setLast(null);
		}
		mController.onDayOfMonthSelected(mSelectedDays);
		notifyDataSetChanged();
	}

	/** A calendar date; the month is zero-based like Calendar.MONTH. */
	public static class CalendarDay implements Comparable<CalendarDay> {
		final int year;
		final int month;
		final int day;

		public CalendarDay(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}

		public CalendarDay(Calendar calendar) {
			this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		public int getYear() {
			return year;
		}

		public int getMonth() {
			return month;
		}

		public int getDay() {
			return day;
		}

		@Override
		public int compareTo(CalendarDay other) {
			if (year != other.year) return year < other.year ? -1 : 1;
			if (month != other.month) return month < other.month ? -1 : 1;
			return day == other.day ? 0 : day < other.day ? -1 : 1;
		}
	}

	/** Check-in (first) and check-out (last); either may be null. */
	public static class SelectedDays<K> {
		K first;
		K last;

		public K getFirst() {
			return first;
		}

		public void setFirst(K first) {
			this.first = first;
		}

		public K getLast() {
			return last;
		}

		public void setLast(K last) {
			this.last = last;
		}
	}
}
