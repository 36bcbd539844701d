package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FunnelTest {

	/** Opens the filter panel from the results of the search tab (Beijing, three hotels). */
	static FunnelActivity open(HotelSearchActivity search, Intent[] request) throws Exception {
		HotelSearchTest.rows(search, 3);
		search.funnel.performClick();
		request[0] = shadowOf(search).getNextStartedActivity();
		return Robolectric.buildActivity(FunnelActivity.class, request[0]).setup().get();
	}

	/** Taps the row whose text is value in a list, as the finger does. */
	static void tap(AdapterView<?> list, String value) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String text = item instanceof FunnelForm.FunnelItem ? ((FunnelForm.FunnelItem) item).getValue()
					: item instanceof FunnelForm.Condition ? ((FunnelForm.Condition) item).getTitle() : String.valueOf(item);
			if (value.equals(text)) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(value + " not offered");
	}

	/** The sort tab: price low to high reorders the listed hotels. */
	@Test
	public void sortingByPriceReordersTheList() throws Exception {
		HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.search_btn);
		FunnelActivity funnel = open(search, new Intent[1]);
		FunnelSortFragment sort = (FunnelSortFragment) funnel.mFragments.get(1);
		tap(sort.sort_list, "价格由低到高");
		funnel.inn_text_done.performClick();

		assertEquals("百时快捷(北京望京店)\n锦江之星(北京王府井店)\n锦江都城(北京西单店)\n", HotelSearchTest.rows(search, 3));
	}

	/** The filter tab offers the server's conditions; a brand narrows the list to its hotels. */
	@Test
	public void aFilterNarrowsTheList() throws Exception {
		HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.search_btn);
		Intent[] request = new Intent[1];
		final FunnelActivity funnel = open(search, request);
		final FunnelFragment filter = (FunnelFragment) funnel.mFragments.get(0);
		App.waitFor("the server's conditions", new Callable<Boolean>() {
			public Boolean call() {
				return filter.funnel_title_grid.getAdapter() != null;
			}
		});
		tap(filter.funnel_title_grid, "品牌");
		tap(filter.funnel_list, "百时快捷");
		funnel.inn_text_done.performClick();
		shadowOf(search).receiveResult(request[0], Activity.RESULT_OK, shadowOf(funnel).getResultIntent());

		assertEquals("百时快捷(北京望京店)\n", HotelSearchTest.rows(search, 1));
	}

	/** On the map the panel offers the filter alone; a brand leaves its hotels' markers only. */
	@Test
	public void aFilterOnTheMapLeavesItsMarkers() throws Exception {
		final HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.map_btn);
		Intent[] request = new Intent[1];
		FunnelActivity funnel = open(search, request);
		assertEquals(1, funnel.viewpager.getAdapter().getCount());
		final FunnelFragment filter = (FunnelFragment) funnel.mFragments.get(0);
		App.waitFor("the server's conditions", new Callable<Boolean>() {
			public Boolean call() {
				return filter.funnel_title_grid.getAdapter() != null;
			}
		});
		tap(filter.funnel_title_grid, "品牌");
		tap(filter.funnel_list, "锦江都城");
		funnel.inn_text_done.performClick();
		shadowOf(search).receiveResult(request[0], Activity.RESULT_OK, shadowOf(funnel).getResultIntent());

		final HotelMapFragment map = (HotelMapFragment) search.mFragments[1];
		App.waitFor("one marker left", new Callable<Boolean>() {
			public Boolean call() {
				return map.mMarkerManager.getHotelMarkers().size() == 1;
			}
		});
		assertEquals("锦江都城(北京西单店)", ((Hotel) map.mMarkerManager.getHotelMarkers().get(0).getObject()).getName());
	}
}
