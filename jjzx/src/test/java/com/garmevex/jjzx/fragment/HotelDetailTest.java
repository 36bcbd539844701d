package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

	/** A hotel's row opens its page, which shows its room types priced for the chosen dates. */
	@Test
	public void rowOpensTheHotelWithItsRooms() throws Exception {
		final HotelListActivity list = SearchTab.search(SearchTab.open("上海"));
		ListView hotels = (ListView) list.findViewById(R.id.hotel_list);
		int row = hotels.getHeaderViewsCount();
		hotels.performItemClick(hotels.getChildAt(row), row, row);
		App.waitFor("the rooms", new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup rooms = (ViewGroup) list.findViewById(R.id.room_info_part);
				return rooms != null && rooms.getChildCount() > 0;
			}
		});
		String page = App.screenText(list);
		assertTrue(page, page.contains("标准大床房"));
		assertTrue(page, page.contains("021-63500101"));
	}
}
