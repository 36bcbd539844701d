package com.garmevex.jjzx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garmevex.jjzx.activity.CityListActivity;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.LearnActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.domain.CityListRS;

import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** The legacy program's search tab, reached from its start: the guide, then the city picked. */
public final class SearchTab {
	private SearchTab() {
	}

	/** Starts the program, goes through the guide and picks the city on the first-use city list. */
	public static MainActivity open(String cityName) throws Exception {
		LearnActivity learn = (LearnActivity) App.start();
		ViewGroup guide = (ViewGroup) learn.findViewById(R.id.indicateView);
		((ViewPager) guide.getChildAt(0)).setCurrentItem(2);
		MainActivity main = App.next(learn, "the guide's last page opens the main screen");
		// The first-use city list shows the located city: let it be found.
		App.waitFor("the located city", new Callable<Boolean>() {
			public Boolean call() {
				return JJZXApp.getInstance().session.get("cur_cityname") != null;
			}
		});
		ShadowActivity shadow = shadowOf(main);
		Intent ask = shadow.peekNextStartedActivityForResult().intent;
		CityListActivity cities = App.next(main, "the city list");
		pick(cities, cityName);
		shadow.receiveResult(ask, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps the city of that name on the city list. */
	public static void pick(CityListActivity cities, String cityName) {
		ListView list = (ListView) cities.findViewById(R.id.select_city);
		for (int i = 1; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CityListRS.CityItem && cityName.equals(((CityListRS.CityItem) item).CITY_NAME)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no city " + cityName);
	}

	/** Hands the result that the screen finished with to the screen that asked for it. */
	public static void answer(android.app.Activity asker, android.app.Activity screen) {
		shadowOf(asker).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps the row of the list whose text holds the text. */
	public static void tapRow(android.app.Activity screen, int listId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(row(list.getItemAtPosition(i))).contains(text)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static Object row(Object item) {
		if (item instanceof com.garmevex.jjzx.domain.CityPOI.POI) {
			return ((com.garmevex.jjzx.domain.CityPOI.POI) item).PlaceName;
		}
		if (item instanceof com.garmevex.jjzx.domain.HotelsResponse.Hotel) {
			return ((com.garmevex.jjzx.domain.HotelsResponse.Hotel) item).Name;
		}
		if (item instanceof com.garmevex.jjzx.domain.AutoCompleteResponse.KeyWord) {
			return ((com.garmevex.jjzx.domain.AutoCompleteResponse.KeyWord) item).Keyword;
		}
		return item;
	}

	/** Taps search on the tab and returns the hotel list once it shows hotels. */
	public static HotelListActivity search(MainActivity main) throws Exception {
		main.findViewById(R.id.booking).performClick();
		final HotelListActivity list = App.next(main, "the hotel list");
		App.waitFor("the hotels", new Callable<Boolean>() {
			public Boolean call() {
				ListView hotels = (ListView) list.findViewById(R.id.hotel_list);
				return hotels != null && hotels.getAdapter() != null && hotels.getAdapter().getCount() > 2;
			}
		});
		return list;
	}

	/** The names of the hotels that the list shows, in order. */
	public static java.util.List<String> names(android.app.Activity list) {
		ListView hotels = (ListView) list.findViewById(R.id.hotel_list);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < hotels.getCount(); i++) {
			Object item = hotels.getItemAtPosition(i);
			if (item instanceof com.garmevex.jjzx.domain.HotelsResponse.Hotel) {
				names.add(((com.garmevex.jjzx.domain.HotelsResponse.Hotel) item).Name);
			}
		}
		return names;
	}
}
