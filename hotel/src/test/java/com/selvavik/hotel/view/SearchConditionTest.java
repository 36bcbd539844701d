/*
 * Checks how the main screen's search conditions reach the hotel search: a fresh fix taken by
 * "locate me", the scene given when the search is opened for one, and a picked place that has no
 * city. Each test starts the main screen and gives a screen a located city with
 * HotelSearchTest.located, changes one condition, then checks either the listed hotel rows or the
 * extras of the intent that was started.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.selvavik.hotel.App;
import com.selvavik.hotel.location.InnLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchConditionTest {

	/** The phone has moved to Shanghai's Bund: "locate me" takes the new fix, Search lists near it. */
	@Test
	public void locateMeSearchesNearTheNewFix() throws Exception {
		MainActivity main = App.start();
		HotelSearchTest.located(main, "北京");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2400);
		fix.setLongitude(121.4900);
		fix.setTime(System.currentTimeMillis());
		Address place = new Address(Locale.CHINA);
		place.setLocality("上海市");
		place.setThoroughfare("中山东一路");
		place.setAddressLine(0, "上海市黄浦区中山东一路");
		// The geocoder shadow is given the one Shanghai address to return for reverse lookups, so
		// the place shown after locating comes from here.
		shadowOf(GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication()))
				.setFromLocation(Collections.singletonList(place));
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The fix is simulated before iv_location is tapped, so the new position is already in
		// place when locating starts.
		shadowOf(lm).simulateLocation(fix);

		main.findViewById(R.id.iv_location).performClick();
		HotelSearchActivity search = HotelSearchTest.search(main, R.id.search_btn, "上海");
		// The six names are compared as one string with a newline after each, so both the hotels
		// and their order must match.
		assertEquals("锦江都城(上海外滩店)\n锦江之星(上海人民广场店)\n百时快捷(上海陆家嘴店)\n云帆华庭酒店(上海静安寺)\n"
				+ "锦江之星(上海徐家汇店)\n金广快捷(上海虹桥火车站店)\n", HotelSearchTest.rows(search, 6));
	}

	/** The search opened for a scene is the main screen's search tab; it looks for places of that scene. */
	@Test
	public void theSearchOpenedForASceneKeepsItsScene() throws Exception {
		MainActivity main = App.start();
		// Launching for scene "default" is expected to start MainActivity, not a screen of its
		// own.
		SearchConditionActivity.launch(main, "default");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The captured intent is built into a second MainActivity, so the scene extra it carries
		// reaches the new screen.
		MainActivity search = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		HotelSearchTest.located(search, "北京");
		search.findViewById(R.id.place_view).performClick();
		// Tapping the place field must start the next screen with the same scene in its "scene"
		// extra.
		assertEquals("default", shadowOf(search).getNextStartedActivity().getStringExtra("scene"));
	}

	/** A place picked without a city name becomes the destination; Search lists near it. */
	@Test
	public void aPlaceWithoutACitySearchesNearIt() throws Exception {
		MainActivity main = App.start();
		HotelSearchTest.located(main, "北京");
		main.findViewById(R.id.place_view).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// The place has coordinates and an address but no city name, which is the case under test.
		InnLocation place = new InnLocation();
		place.setLatitude(39.9960);
		place.setLongitude(116.4700);
		place.setAddress("望京");
		// receiveResult hands the place back as if the picker had finished with RESULT_OK and the
		// "inLocation" extra.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("inLocation", place));
		assertEquals("望京", ((TextView) main.findViewById(R.id.place_tv)).getText().toString());

		HotelSearchActivity search = HotelSearchTest.search(main, R.id.search_btn);
		// Only three rows are read; the Wangjing hotel comes first.
		assertEquals("百时快捷(北京望京店)\n锦江之星(北京王府井店)\n锦江都城(北京西单店)\n", HotelSearchTest.rows(search, 3));
	}
}
