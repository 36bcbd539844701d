package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CityListTest {

	/** Another city picked from the search tab's city list is the city searched. */
	@Test
	public void pickedCityIsSearched() throws Exception {
		MainActivity main = SearchTab.open("上海");
		main.findViewById(R.id.city_selected_layout).performClick();
		CityListActivity cities = App.next(main, "the city list");
		SearchTab.pick(cities, "北京");
		SearchTab.answer(main, cities);
		assertEquals("北京", ((TextView) main.findViewById(R.id.select_city_name)).getText().toString());

		HotelListActivity list = SearchTab.search(main);
		assertEquals(Arrays.asList("锦江之星(北京国贸店)", "锦江之星(北京王府井店)", "白玉兰酒店(北京中关村店)"),
				SearchTab.names(list));
	}
}
