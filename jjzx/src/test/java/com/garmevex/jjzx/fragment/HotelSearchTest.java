package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.activity.CityListActivity;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HotelSearchTest {

	/** A search for Shanghai from the search tab lists the server's Shanghai hotels, nearest first. */
	@Test
	public void searchListsTheCitysHotelsNearestFirst() throws Exception {
		MainActivity main = SearchTab.open("上海");
		HotelListActivity list = SearchTab.search(main);
		List<String> names = SearchTab.names(list);
		assertEquals(8, names.size());
		assertEquals("锦江之星(上海人民广场店)", names.get(0));
		assertEquals("百时快捷(上海虹桥枢纽店)", names.get(7));
	}

	/** Sorting by price reorders the list, cheapest first. */
	@Test
	public void priceSortPutsTheCheapestFirst() throws Exception {
		final HotelListActivity list = SearchTab.search(SearchTab.open("上海"));
		list.findViewById(R.id.sort_btn).performClick();
		list.findViewById(R.id.price_sort).performClick();
		App.waitFor("the price order", new Callable<Boolean>() {
			public Boolean call() {
				return "锦江之星(上海陆家嘴店)".equals(SearchTab.names(list).get(0));
			}
		});
		assertEquals("锦江酒店(上海长宁店)", SearchTab.names(list).get(7));
	}

	/** A city picked on the list's search panel and then cancelled is not the city refreshed. */
	@Test
	public void cancelledCityIsNotRefreshed() throws Exception {
		MainActivity main = SearchTab.open("上海");
		main.findViewById(R.id.booking).performClick();
		ActivityController<HotelListActivity> controller = Main.open(main, "the hotel list");
		final HotelListActivity list = controller.get();
		App.waitFor("the Shanghai hotels", () -> SearchTab.names(list).contains("锦江之星(上海人民广场店)"));
		list.findViewById(R.id.top_layout).performClick();
		list.findViewById(R.id.city_selected_layout).performClick();
		CityListActivity cities = App.next(list, "the city list");
		SearchTab.pick(cities, "北京");
		controller.pause();
		SearchTab.answer(list, cities);
		controller.resume();
		App.waitFor("the Beijing hotels", () -> SearchTab.names(list).contains("锦江之星(北京国贸店)"));
		list.findViewById(R.id.cancel_btn).performClick();

		// Back from another screen, the list refreshes the city that the panel shows again.
		controller.pause().resume();
		App.waitFor("the Shanghai hotels again", () -> SearchTab.names(list).contains("锦江之星(上海人民广场店)"));
		assertTrue(SearchTab.names(list).toString(), !SearchTab.names(list).contains("锦江之星(北京国贸店)"));
	}
}
