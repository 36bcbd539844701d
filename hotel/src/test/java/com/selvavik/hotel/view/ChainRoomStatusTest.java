package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;

import android.widget.Adapter;
import android.widget.TextView;

import com.selvavik.hotel.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;

@RunWith(RobolectricTestRunner.class)
public class ChainRoomStatusTest {

	/** Lets the program's last answers be handled before the next test (see HotelDetailTest). */
	@After
	public void settle() throws Exception {
		new HotelDetailTest().settle();
	}

	/** What the hotel page's room row at the position says about the rooms left. */
	static String roomsLeft(HotelDetailActivity detail, int position) {
		Adapter rooms = detail.fastRoomlistview.getAdapter();
		if (rooms == null || rooms.getCount() <= position) {
			return null;
		}
		return ((TextView) rooms.getView(position, null, detail.fastRoomlistview).findViewById(R.id.remainRoomNum_tv))
				.getText().toString();
	}

	/**
	 * The hotel page of a chain hotel grabs the room status from the chain's site: the double
	 * room, of which the server counts ten, shows the one room the chain has left.
	 */
	@Test
	public void hotelPageShowsTheRoomsLeftOnTheChainSite() throws Exception {
		App.start();
		String in = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 0);
		String out = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = HotelDetailTest.open(HotelDetailTest.searchResult("1030001", in, out), in, out);
		App.waitFor("the chain's room status", () -> "(仅剩1间)".equals(roomsLeft(detail, 1)));
		assertEquals("标准双床房", ((TextView) detail.fastRoomlistview.getAdapter().getView(1, null, detail.fastRoomlistview)
				.findViewById(R.id.roomname_tv)).getText().toString());
	}
}
