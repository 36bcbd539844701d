/*
 * Tests the date pickers. day counts n days from TimeUtil's today, text writes a date as
 * yyyy-MM-dd, and tap clicks a day through the month adapter instead of by touch. In each test a
 * first tap sets check-in and a second sets check-out. The calendar's result is fed back to the
 * screen that opened it, and the test checks the dates the search then uses. A stay of 31 nights
 * is refused with a toast, while 30 nights is taken.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/** The day n days after today, as the calendar shows it and as the protocol writes it. */
	static Calendar day(int n) {
		// Counting from TimeUtil's today keeps the tests on the calendar's own today. add rolls
		// over month and year ends: 30 days after 31 January lands on 2 March in a common year.
		Calendar c = TimeUtil.getTodayCalendar();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}

	static String text(Calendar c) {
		// The yyyy-MM-dd form matches the strings the search keeps for its check-in and check-out.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Taps a day of the calendar's month list. */
	static void tap(AbstractCalendarActivity calendar, Calendar c) {
		SimpleMonthAdapter months = ((com.selvavik.hotel.widget.CalendarListView.DayPickerView) calendar
				.findViewById(R.id.daypicker)).getMonthAdapter();
		// The adapter's click handler is called directly with a CalendarDay for the date, which
		// skips layout and touch events.
		months.onDayClick(new SimpleMonthAdapter.CalendarDay(c));
	}

	/** The dates on the search tab: a range of two nights, then Search searches for those dates. */
	@Test
	public void aDateRangeIsSearched() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.date_view).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
		// Day 2 to day 4 is two nights, which the tab shows as its night count.
		tap(calendar, day(2));
		tap(calendar, day(4));
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
		assertEquals("共2晚", ((TextView) main.findViewById(R.id.tv_nightCount)).getText().toString());

		HotelSearchActivity search = HotelSearchTest.search(main, R.id.search_btn);
		HotelSearchTest.rows(search, 3);
		assertEquals(text(day(2)), search.hotels.getIn());
		// Check-in is read from the hotels query and check-out from the search option.
		assertEquals(text(day(4)), search.getmSearchOption().out);
	}

	/** On the map the date bar opens the calendar dialog; a new range searches the hotels again. */
	@Test
	public void newDatesOnTheMapSearchAgain() throws Exception {
		HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.map_btn);
		HotelSearchTest.rows(search, 3);
		search.date_view.performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		CalendarDialogActivity calendar = Robolectric.buildActivity(CalendarDialogActivity.class, open).setup().get();
		tap(calendar, day(5));
		tap(calendar, day(6));
		shadowOf(search).receiveResult(open, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());

		final HotelSearchActivity activity = search;
		// The dialog's result starts a new search, so the wait holds until the query's check-in is
		// the new day.
		App.waitFor("the search for the new dates", new Callable<Boolean>() {
			public Boolean call() {
				return text(day(5)).equals(activity.hotels.getIn());
			}
		});
		HotelSearchTest.rows(search, 3);
		// The map's date bar shows check-in as MM-dd.
		assertEquals(new SimpleDateFormat("MM-dd").format(day(5).getTime()), search.inDate_tv.getText().toString());
	}

	/** A stay may last 30 nights at most: 31 keeps the calendar open and says so, 30 is taken. */
	@Test
	public void aStayOfMoreThanThirtyNightsIsRefused() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.date_view).performClick();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		tap(calendar, day(1));
		// Day 1 to day 32 is 31 nights, one over the limit, so the calendar stays open and a toast
		// explains why.
		tap(calendar, day(32));
		assertEquals(false, calendar.isFinishing());
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("预订天数不能超过30天", toast.getText().toString());

		// Day 1 is still the start, so day 31 makes 30 nights, which is accepted and closes the
		// calendar.
		tap(calendar, day(31));
		assertEquals(true, calendar.isFinishing());
		// The range comes back as ContentValues; endDate holds the check-out day as yyyy-MM-dd.
		ContentValues dates = shadowOf(calendar).getResultIntent().getParcelableExtra("contentValues");
		assertEquals(text(day(31)), dates.getAsString("endDate"));
	}
}
