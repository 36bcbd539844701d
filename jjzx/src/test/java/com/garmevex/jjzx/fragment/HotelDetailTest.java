package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;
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

	/**
	 * A hotel's row opens its page over the list, which can't be seen through it; the page shows its
	 * room types priced for the chosen dates.
	 */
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
		// The page lies over the list in the same container: it fills it, hides it and scrolls.
		View container = list.findViewById(R.id.fragment_layout);
		boolean covers = false;
		boolean scrolls = false;
		for (View v = list.findViewById(R.id.room_info_part); v != container; v = (View) v.getParent()) {
			covers |= v.getHeight() == container.getHeight() && v.getBackground() != null
					&& v.getBackground().getOpacity() == PixelFormat.OPAQUE;
			scrolls |= v.canScrollVertically(1);
		}
		assertTrue("covers " + covers + ", scrolls " + scrolls, covers && scrolls);
	}
}
