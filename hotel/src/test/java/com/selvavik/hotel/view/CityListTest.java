/*
 * Tests the city list: its A–Z expandable groups, the search box matching by pinyin or Chinese
 * name, the letter bar that jumps to a group, and scrolling to the end. pick looks a city up
 * through the adapter's groups and the activity's map and clicks its flat row. The chosen city
 * goes back to the results screen or search tab through receiveResult, and the test checks what
 * that screen lists or shows next. listedCities opens the list from the search tab and waits until
 * the letter bar is visible and rows are laid out.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.widget.FloatingGroupExpandableListView.FloatingGroupExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CityListTest {

	/** Taps the city in the A-Z groups of the city list. */
	static void pick(final CityListActivity cities, String name) throws Exception {
		final FloatingGroupExpandableListView list = (FloatingGroupExpandableListView) cities
				.findViewById(R.id.citylist_listview);
		// The list counts as ready only when the adapter is set and the map has an S group, so the
		// groups are filled and not merely attached.
		App.waitFor("the server's cities listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter() != null && cities.map.containsKey("S");
			}
		});
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Because of g > 1, children are searched only from the third group on, so a city in
			// the first two groups ends in the failure below. Each child's name comes from the map
			// entry keyed by its group.
			for (int c = 0; g > 1 && c < adapter.getChildrenCount(g); c++) {
				if (name.equals(cities.map.get(adapter.getGroup(g)).get(c).getName())) {
					// The group and child indexes are packed into one long, then turned into the
					// flat row index that performItemClick needs. That index counts group headers
					// and expanded children above the row.
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					list.performItemClick(null, flat, c);
					return;
				}
			}
		}
		// Reaching this point means no searched group held the name, so the test fails with that
		// name.
		throw new AssertionError(name + " not listed");
	}

	/** The city in the results' title bar opens the city list; another city searches there. */
	@Test
	public void anotherCitySearchesItsHotels() throws Exception {
		HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.search_btn);
		HotelSearchTest.rows(search, 3);

		search.center_view.performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
		pick(cities, "上海");
		// The list must finish with RESULT_OK before its result is passed on.
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		shadowOf(search).receiveResult(open, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

		// Six rows are read for the new city, and the title bar shows the city's full name.
		assertEquals("锦江之星(上海人民广场店)\n锦江都城(上海外滩店)\n云帆华庭酒店(上海静安寺)\n百时快捷(上海陆家嘴店)\n"
				+ "锦江之星(上海徐家汇店)\n金广快捷(上海虹桥火车站店)\n", HotelSearchTest.rows(search, 6));
		assertEquals("上海市", search.city_tv.getText().toString());
	}

	/** A city the server has no hotels in: the list gives way to its empty state. */
	@Test
	public void aCityWithNoHotelsShowsTheEmptyState() throws Exception {
		final HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.search_btn);
		HotelSearchTest.rows(search, 3);
		search.center_view.performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
		pick(cities, "广州");
		shadowOf(search).receiveResult(open, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

		// mFragments[0] is the results' list fragment, which holds the empty view.
		final HotelListFragment list = (HotelListFragment) search.mFragments[0];
		App.waitFor("the empty state", new Callable<Boolean>() {
			public Boolean call() {
				// The count label reading 0家 marks the empty search; after it, the list is hidden
				// and the empty view shown.
				return "0家".equals(search.num_tv.getText().toString());
			}
		});
		assertEquals(View.VISIBLE, list.hotellist_empty_view.getVisibility());
		assertEquals(View.GONE, list.listview.getVisibility());
		assertTrue(App.screenText(search).contains("这里没有找到酒店"));
	}

	/** On the search tab the city list's box finds a city by pinyin; Search then lists its hotels. */
	@Test
	public void aCityFoundByPinyinIsSearchedFromTheSearchTab() throws Exception {
		MainActivity main = App.start();
		HotelSearchTest.located(main, "北京");
		main.findViewById(R.id.city_view).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		final CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
		App.waitFor("the server's cities listed", new Callable<Boolean>() {
			public Boolean call() {
				// The search box becomes visible once the server's cities are in, so the test
				// waits for it.
				return cities.searchBox.getVisibility() == View.VISIBLE;
			}
		});
		// A partial pinyin spelling yields exactly one match.
		cities.searchBox.setText("hangz");
		assertEquals(1, cities.showsearch_city_list.getCount());
		cities.showsearch_city_list.performItemClick(null, 0, 0);
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("杭州", ((TextView) main.findViewById(R.id.city_tv)).getText().toString());

		main.findViewById(R.id.search_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		HotelSearchActivity search = Robolectric.buildActivity(HotelSearchActivity.class, next).setup().get();
		assertEquals("锦江之星(杭州西湖湖滨店)\n金广快捷(杭州火车东站店)\n云帆华庭酒店(杭州钱江新城)\n",
				HotelSearchTest.rows(search, 3));
	}

	/** The box finds cities by Chinese name too, and says so when nothing matches. */
	@Test
	public void theBoxFindsByNameAndSaysWhenNothingMatches() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.city_view).performClick();
		final CityListActivity cities = Robolectric.buildActivity(CityListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		App.waitFor("the server's cities listed", new Callable<Boolean>() {
			public Boolean call() {
				return cities.searchBox.getVisibility() == View.VISIBLE;
			}
		});
		cities.searchBox.setText("广");
		// A single character of a name is enough to match.
		assertEquals("广州", cities.showsearch_city_list.getAdapter().getItem(0));
		assertEquals(1, cities.showsearch_city_list.getCount());

		cities.searchBox.setText("xyz");
		// With no match, the list holds one placeholder row, and clicking it leaves the screen
		// open.
		assertEquals("未找到城市~", cities.showsearch_city_list.getAdapter().getItem(0));
		cities.showsearch_city_list.performItemClick(null, 0, 0);
		assertEquals(false, cities.isFinishing());
	}

	/** A finger on H in the letter bar brings the H group (杭州) to the top of the list. */
	@Test
	public void theLetterBarJumpsToALettersGroup() throws Exception {
		CityListActivity cities = listedCities();
		FloatingGroupExpandableListView list = (FloatingGroupExpandableListView) cities
				.findViewById(R.id.citylist_listview);
		SideCityList bar = cities.letterListView;
		// The phone draws the bar, which lays out its cells.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		float cell = bar.cellHeight;
		// The touch lands at 9.5 cell heights, the middle of cell index 9, and the overlay
		// confirms that cell is H.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, cell * 9.5f, 0));
		assertEquals("H", cities.overlay.getText().toString());
		// The jump is posted, so 50 ms of looper time lets it run before the first visible row is
		// read.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		// The first visible flat row is turned back into a packed position to learn which group
		// heads the list.
		long top = list.getExpandableListPosition(list.getFirstVisiblePosition());
		assertEquals("H", list.getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(top)));
	}

	/** Scrolled down row by row (rows leaving the top are reused below), the list reaches its last group. */
	@Test
	public void theListScrollsDownToItsLastGroup() throws Exception {
		CityListActivity cities = listedCities();
		FloatingGroupExpandableListView list = (FloatingGroupExpandableListView) cities
				.findViewById(R.id.citylist_listview);
		// Each flat row is selected in turn with 20 ms of looper time between steps, so the list
		// scrolls a row at a time and reuses rows leaving the top.
		for (int row = 1; row < list.getCount(); row++) {
			list.setSelection(row);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The group of the last visible row must be the adapter's last group.
		long last = list.getExpandableListPosition(list.getLastVisiblePosition());
		assertEquals(adapter.getGroup(adapter.getGroupCount() - 1),
				adapter.getGroup(ExpandableListView.getPackedPositionGroup(last)));
	}

	/** The city list opened from the search tab, once it shows the server's cities. */
	private static CityListActivity listedCities() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.city_view).performClick();
		final CityListActivity cities = Robolectric.buildActivity(CityListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final FloatingGroupExpandableListView list = (FloatingGroupExpandableListView) cities
				.findViewById(R.id.citylist_listview);
		App.waitFor("the server's cities listed", new Callable<Boolean>() {
			public Boolean call() {
				// The looper is advanced on each check so layout runs. A visible bar plus at least
				// one child row means the list is filled and laid out.
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				return cities.letterListView.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
			}
		});
		return cities;
	}
}
