/*
 * Picks a day on CalendarActivity by sending a touch down and up to the DayCell for that date. The
 * cell is found by a depth-first walk of the window's views. The test picks a check-in three days
 * after the session's server_date and expects the hotel list to show it and the day after it.
 * HotelBookingTest also uses pick, to set a check-out.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.ui.DayCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import cn.salesuite.saf.utils.JodaUtils;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/** A check-in day picked on the calendar moves the stay: the search runs for the new dates. */
	@Test
	public void pickedCheckInMovesTheStay() throws Exception {
		MainActivity main = SearchTab.open("上海");
		main.findViewById(R.id.checkIn).performClick();
		CalendarActivity calendar = App.next(main, "the calendar");
		Date today = JodaUtils.parseDate((String) JJZXApp.getInstance().session.get("server_date"));
		Date checkIn = JodaUtils.addDay(today, 3);
		pick(calendar, checkIn);
		SearchTab.answer(main, calendar);

		HotelListActivity list = SearchTab.search(main);
		// For a picked check-in of 03/10, arrive_time must read 03/10 and depart_time 03/11, one
		// night later.
		assertEquals(JodaUtils.format(checkIn, "MM/dd"), ((TextView) list.findViewById(R.id.arrive_time)).getText().toString());
		assertEquals(JodaUtils.format(JodaUtils.addDay(checkIn, 1), "MM/dd"),
				((TextView) list.findViewById(R.id.depart_time)).getText().toString());
	}

	/** Taps the day on the calendar. */
	static void pick(CalendarActivity calendar, Date day) {
		DayCell cell = cell(calendar.getWindow().getDecorView(), day);
		// The coordinates (1, 1) are local to the cell, because the event is dispatched on the
		// cell itself.
		cell.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static DayCell cell(View view, Date day) {
		if (view instanceof DayCell) {
			Calendar date = ((DayCell) view).getDate();
			// A DayCell of another day returns null at once, and its children are never searched.
			return JodaUtils.formatDate(date.getTime()).equals(JodaUtils.formatDate(day)) ? (DayCell) view : null;
		}
		// The condition also stops at views that are not ViewGroups, and the first match in child
		// order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DayCell found = cell(((ViewGroup) view).getChildAt(i), day);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
