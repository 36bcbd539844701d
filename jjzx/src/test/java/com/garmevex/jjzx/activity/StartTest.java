/*
 * Follows a first run from the splash screen to the guide. Moving the guide's pager to its last
 * page opens the main screen. The main screen first asks the city list for a result. The test
 * picks Shanghai there and hands the city list's result back to the main screen. Then it waits for
 * the search tab to show that city.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.domain.CityListRS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * A first run goes from the splash screen (version check, cities) to the guide, whose last
	 * page opens the main screen; its search tab asks for a city first, and shows the one picked.
	 */
	@Test
	public void firstRunGuidesThenAsksForTheCity() throws Exception {
		LearnActivity learn = (LearnActivity) App.start();
		ViewGroup guide = (ViewGroup) learn.findViewById(R.id.indicateView);
		((ViewPager) guide.getChildAt(0)).setCurrentItem(2);
		final MainActivity main = App.next(learn, "the guide's last page opens the main screen");

		ShadowActivity shadow = shadowOf(main);
		// The main screen's next started activity must be the city list, started for a result.
		Intent ask = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(CityListActivity.class.getName(), ask.getComponent().getClassName());
		CityListActivity cities = App.next(main, "the city list");
		ListView list = (ListView) cities.findViewById(R.id.select_city);
		int shanghai = -1;
		// Starts at position 1, passing over position 0. It stops at the first Shanghai row; if
		// there is none, the index stays -1.
		for (int i = 1; i < list.getCount() && shanghai < 0; i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CityListRS.CityItem && "上海".equals(((CityListRS.CityItem) item).CITY_NAME)) {
				shanghai = i;
			}
		}
		list.performItemClick(null, shanghai, shanghai);
		ShadowActivity picked = shadowOf(cities);
		// Hands the city list's result code and intent back to the main screen as the answer to
		// its request.
		shadow.receiveResult(ask, picked.getResultCode(), picked.getResultIntent());

		final TextView city = (TextView) main.findViewById(R.id.select_city_name);
		App.waitFor("the picked city", new Callable<Boolean>() {
			public Boolean call() {
				return "上海".equals(city.getText().toString());
			}
		});
		assertTrue(App.screenText(main).contains("搜索"));
	}
}
