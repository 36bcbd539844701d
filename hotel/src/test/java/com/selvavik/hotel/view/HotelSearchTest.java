package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HotelSearchTest {

	/** The search tab's city: once the fix is placed, Search opens the results for it. */
	static HotelSearchActivity search(final MainActivity main, int button) throws Exception {
		return search(main, button, "北京");
	}

	static HotelSearchActivity search(final MainActivity main, int button, String where) throws Exception {
		located(main, where);
		main.findViewById(button).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HotelSearchActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HotelSearchActivity.class, next).setup().get();
	}

	/** Waits for the search tab to show the city of the phone's fix. */
	static void located(MainActivity main, final String where) throws Exception {
		final TextView city = (TextView) main.findViewById(R.id.city_tv);
		App.waitFor("the city of the fix", new Callable<Boolean>() {
			public Boolean call() {
				return city.getText().toString().startsWith(where);
			}
		});
	}

	static ListView list(HotelSearchActivity activity) {
		HotelListFragment fragment = (HotelListFragment) activity.mFragments[0];
		return fragment.listview.getRefreshableView();
	}

	/** Waits for the list to show n rows and returns their hotels' names, top first. */
	static String rows(HotelSearchActivity activity, final int n) throws Exception {
		final ListView list = list(activity);
		App.waitFor(n + " hotels listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Hotel) {
				sb.append(((Hotel) item).getName()).append('\n');
			}
		}
		return sb.toString();
	}

	/** Search on the search tab lists the server's hotels of the fix's city, nearest first. */
	@Test
	public void searchListsTheCitysHotelsNearestFirst() throws Exception {
		HotelSearchActivity activity = search(App.start(), R.id.search_btn);

		assertEquals("锦江之星(北京王府井店)\n锦江都城(北京西单店)\n百时快捷(北京望京店)\n", rows(activity, 3));
		assertEquals("3家", activity.num_tv.getText().toString());
	}

	/** A row of the list opens that hotel's page for the searched dates. */
	@Test
	public void aRowOpensItsHotelForTheDates() throws Exception {
		HotelSearchActivity activity = search(App.start(), R.id.search_btn);
		rows(activity, 3);
		ListView list = list(activity);
		int row = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("锦江都城(北京西单店)", ((Hotel) detail.getSerializableExtra("hotel")).getName());
		assertEquals(activity.getmSearchOption().in, detail.getStringExtra("in"));
		assertEquals(activity.getmSearchOption().out, detail.getStringExtra("out"));
	}

	/** The list's sort popup offers the orders; the one picked re-sorts the list. */
	@Test
	public void theSortPopupReordersTheList() throws Exception {
		HotelSearchActivity activity = search(App.start(), R.id.search_btn);
		rows(activity, 3);
		((HotelListFragment) activity.mFragments[0]).showSortPopupWindow(activity);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup != null && popup.isShowing());
		((ListView) popup.getContentView()).performItemClick(null, 2, 0);

		assertEquals("锦江都城(北京西单店)\n锦江之星(北京王府井店)\n百时快捷(北京望京店)\n", rows(activity, 3));
	}
}
