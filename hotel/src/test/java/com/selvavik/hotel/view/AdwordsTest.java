package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdwordsTest {

	/** The results' search box: a typed place's suggestion searches the hotels nearest it. */
	@Test
	public void aSuggestedPlaceSearchesTheHotelsNearIt() throws Exception {
		final HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.search_btn);
		HotelSearchTest.rows(search, 3);
		search.sh.performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		final AdwordsActivity adwords = Robolectric.buildActivity(AdwordsActivity.class, open).setup().get();
		App.waitFor("the city's destinations", new Callable<Boolean>() {
			public Boolean call() {
				return adwords.result_ad != null && adwords.searchBox.isEnabled();
			}
		});
		// A finger on the box slides it up and opens the history under it; then the keyword.
		adwords.searchBox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		App.waitFor("the search box slid up", new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return adwords.popupWindow != null;
			}
		});
		adwords.searchBox.setText("望京");
		App.waitFor("the suggestions", new Callable<Boolean>() {
			public Boolean call() {
				return adwords.adsearch_lv.getVisibility() == View.VISIBLE && adwords.adsearch_lv.getCount() > 0;
			}
		});
		assertEquals("望京", adwords.searchAdBean.result.get(0).sitename);
		adwords.adsearch_lv.performItemClick(null, 0, 0);
		App.waitFor("the place picked", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(adwords).getResultIntent() != null;
			}
		});
		shadowOf(search).receiveResult(open, Activity.RESULT_OK, shadowOf(adwords).getResultIntent());

		assertEquals("望京", search.sh.getText().toString());
		App.waitFor("the search around the place", new Callable<Boolean>() {
			public Boolean call() {
				return search.hotels.getLat() == 39.996;
			}
		});
		assertEquals("百时快捷(北京望京店)\n锦江之星(北京王府井店)\n锦江都城(北京西单店)\n", HotelSearchTest.rows(search, 3));
	}

	/**
	 * The search tab's destination: a hot place of the first category is picked and searched,
	 * and the destination screen then offers it again as history.
	 */
	@Test
	public void aHotPlaceIsSearchedAndKeptAsHistory() throws Exception {
		MainActivity main = App.start();
		HotelSearchTest.search(main, R.id.search_btn);
		main.findViewById(R.id.place_view).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		final AdwordsActivity adwords = Robolectric.buildActivity(AdwordsActivity.class, open).setup().get();
		App.waitFor("the places of the first category", new Callable<Boolean>() {
			public Boolean call() {
				AdwordsCenterFragment center = (AdwordsCenterFragment) adwords.getSupportFragmentManager()
						.findFragmentByTag("AdwordsCenterFragment");
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				return center != null && center.sub_info_listview != null && center.sub_info_listview.getCount() > 0
						&& center.sub_main_listview.getChildCount() > 0;
			}
		});
		final AdwordsCenterFragment center = (AdwordsCenterFragment) adwords.getSupportFragmentManager()
				.findFragmentByTag("AdwordsCenterFragment");
		center.sub_main_listview.performItemClick(null, 2, 2);
		App.waitFor("the places of 朝阳区", new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				return ((String) center.sub_info_listview.getAdapter().getItem(0)).startsWith("{\"望京\":");
			}
		});
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		center.sub_info_listview.performItemClick(null, 0, 0);
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(adwords).getResultIntent());
		assertEquals("望京", ((TextView) main.findViewById(R.id.place_tv)).getText().toString());

		HotelSearchActivity search = HotelSearchTest.search(main, R.id.search_btn);
		assertEquals("百时快捷(北京望京店)\n锦江之星(北京王府井店)\n锦江都城(北京西单店)\n", HotelSearchTest.rows(search, 3));

		main.findViewById(R.id.place_view).performClick();
		final AdwordsActivity again = Robolectric.buildActivity(AdwordsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		again.searchBox.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		App.waitFor("the history under the search box", new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return again.arrayAdapter != null;
			}
		});
		assertEquals("望京", again.arrayAdapter.getItem(0));
	}
}
