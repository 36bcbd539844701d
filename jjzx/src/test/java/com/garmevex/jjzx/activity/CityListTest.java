package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.app.JJZXApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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

	/** The first-use city list opened before the phone is located shows the located city once it is found. */
	@Test
	public void cityLocatedLaterShowsOnTheFirstUseList() throws Exception {
		LearnActivity learn = (LearnActivity) App.start();
		((ViewPager) ((ViewGroup) learn.findViewById(R.id.indicateView)).getChildAt(0)).setCurrentItem(2);
		MainActivity main = App.next(learn, "the main screen");
		App.waitFor("the located city", () -> JJZXApp.getInstance().session.get("cur_cityname") != null);
		Object city = JJZXApp.getInstance().session.remove("cur_cityname");
		final CityListActivity cities = App.next(main, "the first-use city list");
		// The phone is located 3 s later; until then the list shows that it is locating.
		Executors.newSingleThreadScheduledExecutor().schedule(
				() -> JJZXApp.getInstance().session.put("cur_cityname", city), 3, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(App.screenText(cities).contains("正在定位中"));
		App.waitFor("the located city shown", () -> App.screenText(cities).contains("上海 (自动定位城市)"));
	}
}
