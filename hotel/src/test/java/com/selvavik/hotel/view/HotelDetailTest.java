package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

	/** A hotel of the server's search answer around a Shanghai hotel, as the results hold it. */
	static Hotel searchResult(String hid, String in, String out) throws Exception {
		return searchResult("上海", "31.2338", "121.4762", hid, in, out);
	}

	/** A hotel of the server's search answer for the city around the point. */
	static Hotel searchResult(String city, String lat, String lng, String hid, String in, String out) throws Exception {
		Hotels hotels = InmallProtocol.searchHotels(city, lat, lng, in, out, "300", "");
		for (Hotel h : hotels.getHotels()) {
			if (hid.equals(h.getHid())) {
				return h;
			}
		}
		throw new AssertionError("no hotel " + hid + " in the results");
	}

	/** Opens the hotel page with the intent that HotelSearchActivity.goHotelDetail builds. */
	static HotelDetailActivity open(Hotel hotel, String in, String out) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class);
		intent.putExtra("hotel", hotel);
		intent.putExtra("in", in);
		intent.putExtra("out", out);
		intent.putExtra("searchPlace", "");
		intent.putExtra("from", HotelDetailActivity.FROM_HOTELSEARCH);
		return Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
	}

	/** The night's date of the weekday next week, yyyy-MM-dd. */
	static String next(DayOfWeek day, int plus) {
		return LocalDate.now().plusWeeks(1).with(day).plusDays(plus).toString();
	}

	/**
	 * From a search result the hotel page shows the name, address and the rooms at the server's
	 * price for the dates; picking a Friday night instead of a Wednesday one brings the weekend
	 * price.
	 */
	@Test
	public void showsTheHotelAndItsRoomsPricedForTheDates() throws Exception {
		App.start();
		String in = next(DayOfWeek.WEDNESDAY, 0);
		String out = next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = open(searchResult("1010001", in, out), in, out);
		App.waitFor("the rooms", () -> detail.fastRoomlistview.getVisibility() == View.VISIBLE);
		String screen = App.screenText(detail);
		assertTrue(screen, screen.contains("锦江之星(上海人民广场店)"));
		assertTrue(screen, screen.contains("黄浦区西藏中路168号"));
		assertTrue(screen, screen.contains("标准大床房\n  | ￥219"));

		detail.findViewById(R.id.seldateline).performClick();
		Intent calendar = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		ContentValues dates = new ContentValues();
		dates.put("beginDate", next(DayOfWeek.FRIDAY, 0));
		dates.put("endDate", next(DayOfWeek.FRIDAY, 1));
		shadowOf(detail).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra("contentValues", dates));
		App.waitFor("the Friday price", () -> App.screenText(detail).contains("标准大床房\n  | ￥241"));
	}
}
