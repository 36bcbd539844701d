package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.selvavik.hotel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchConditionTest {

	/** The phone has moved to Shanghai's Bund: "locate me" takes the new fix, Search lists near it. */
	@Test
	public void locateMeSearchesNearTheNewFix() throws Exception {
		final MainActivity main = App.start();
		final TextView city = (TextView) main.findViewById(R.id.city_tv);
		App.waitFor("the city of the first fix", new Callable<Boolean>() {
			public Boolean call() {
				return city.getText().toString().startsWith("北京");
			}
		});
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2400);
		fix.setLongitude(121.4900);
		fix.setTime(System.currentTimeMillis());
		Address place = new Address(Locale.CHINA);
		place.setLocality("上海市");
		place.setThoroughfare("中山东一路");
		place.setAddressLine(0, "上海市黄浦区中山东一路");
		shadowOf(GeocodeSearch.getGeocoder(RuntimeEnvironment.getApplication()))
				.setFromLocation(Collections.singletonList(place));
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(lm).simulateLocation(fix);

		main.findViewById(R.id.iv_location).performClick();
		App.waitFor("the city of the new fix", new Callable<Boolean>() {
			public Boolean call() {
				return city.getText().toString().startsWith("上海");
			}
		});
		HotelSearchActivity search = HotelSearchTest.search(main, R.id.search_btn, "上海");
		assertEquals("锦江都城(上海外滩店)\n锦江之星(上海人民广场店)\n百时快捷(上海陆家嘴店)\n云帆华庭酒店(上海静安寺)\n"
				+ "锦江之星(上海徐家汇店)\n金广快捷(上海虹桥火车站店)\n", HotelSearchTest.rows(search, 6));
	}
}
