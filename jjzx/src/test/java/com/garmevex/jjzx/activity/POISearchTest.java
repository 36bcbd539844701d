/*
 * Narrows a Shanghai hotel search by a place chosen on the place search screens. The first test
 * goes through the business district category, the second through a metro line to one of its
 * stations. Each picker screen's result is handed back to the screen that started it, innermost
 * first, before the search runs from the main screen.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.app.JJZXApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class POISearchTest {

	/** A business district picked from the place categories narrows the search to its hotels. */
	@Test
	public void pickedDistrictNarrowsTheSearch() throws Exception {
		MainActivity main = SearchTab.open("上海");
		// The place search needs the city's places stored in the app session under city_poi, so
		// the test waits for them before opening it.
		App.waitFor("the city's places", new Callable<Boolean>() {
			public Boolean call() {
				return JJZXApp.getInstance().session.get("city_poi") != null;
			}
		});
		main.findViewById(R.id.search_layout).performClick();
		POISearchActivity places = App.next(main, "the place search");
		SearchTab.tapRow(places, R.id.poi_list, "商圈");
		CityPOIListActivity districts = App.next(places, "the business districts");
		SearchTab.tapRow(districts, R.id.poi_list, "人民广场");
		// Results go back innermost first: the districts screen answers the places screen, and
		// that one answers the main screen.
		SearchTab.answer(places, districts);
		SearchTab.answer(main, places);

		HotelListActivity list = SearchTab.search(main);
		assertEquals(Arrays.asList("锦江之星(上海人民广场店)", "金广快捷(上海南京东路店)"), SearchTab.names(list));
	}

	/** A metro station picked from its line lists the hotels nearest the station first. */
	@Test
	public void pickedStationListsItsNearestHotelFirst() throws Exception {
		MainActivity main = SearchTab.open("上海");
		App.waitFor("the city's places", new Callable<Boolean>() {
			public Boolean call() {
				return JJZXApp.getInstance().session.get("city_poi") != null;
			}
		});
		main.findViewById(R.id.search_layout).performClick();
		POISearchActivity places = App.next(main, "the place search");
		SearchTab.tapRow(places, R.id.poi_list, "地铁");
		CityPOIListActivity lines = App.next(places, "the metro lines");
		SearchTab.tapRow(lines, R.id.poi_list, "地铁2号线");
		MetroPOIListActivity stations = App.next(lines, "the line's stations");
		SearchTab.tapRow(stations, R.id.poi_list, "虹桥火车站站");
		// The chain is one level deeper here: stations answer lines, lines answer places, and
		// places answer main.
		SearchTab.answer(lines, stations);
		SearchTab.answer(places, lines);
		SearchTab.answer(main, places);

		HotelListActivity list = SearchTab.search(main);
		// Only the first name is checked, since the list orders the hotels nearest the picked
		// station first.
		assertEquals("百时快捷(上海虹桥枢纽店)", SearchTab.names(list).get(0));
	}
}
