package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertEquals;


import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
