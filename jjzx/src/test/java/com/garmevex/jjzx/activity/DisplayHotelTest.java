/*
 * Opens the Shanghai hotel list and taps one hotel's row. It then opens that hotel's location page
 * and taps on the AMap fragment just above the hotel's point until the camera leaves the hotel.
 * The hotel's coordinate is turned into screen pixels through the map's projection. Each tap is a
 * down and up at that x, 1 to 597 pixels higher in steps of 4. The last wait accepts a camera
 * longitude strictly between the two fixed longitudes, with 0.005 kept off each end.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DisplayHotelTest {

	/** The hotel page's map shows the hotel; its window asks for the drive there from the phone. */
	@Test
	public void hotelWindowShowsTheRouteFromThePhone() throws Exception {
		final HotelListActivity list = SearchTab.search(SearchTab.open("上海"));
		SearchTab.tapRow(list, R.id.hotel_list, "锦江之星(上海陆家嘴店)");
		// Tapping the row builds the hotel's page inside the list screen, so the test polls for
		// the view until it exists.
		App.waitFor("the hotel page", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.room_location) != null;
			}
		});
		list.findViewById(R.id.room_location).performClick();
		DisplayHotelActivity display = App.next(list, "the hotel on the map");
		assertTrue(App.screenText(display).contains("浦东新区"));

		SupportMapFragment fragment = (SupportMapFragment) display.getSupportFragmentManager().findFragmentById(R.id.mapView);
		final AMap map = fragment.getMap();
		final LatLng hotel = new LatLng(31.2327, 121.5168);
		Point at = map.getProjection().toScreenLocation(hotel);
		// Up from the hotel's point: its marker, then its window, which asks for the route.
		for (int up = 1; up < 600 && !moved(map, hotel); up += 4) {
			long now = SystemClock.uptimeMillis();
			View view = fragment.getView();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y - up, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y - up, 0));
			// As in Start, an always-true wait lets queued work run, so the tap is handled before
			// moved is checked again.
			App.waitFor("the tap", new Callable<Boolean>() {
				public Boolean call() {
					return true;
				}
			});
		}
		App.waitFor("the route between the phone and the hotel", new Callable<Boolean>() {
			public Boolean call() {
				double lng = map.getCameraPosition().target.longitude;
				return lng > 121.4737 + 0.005 && lng < 121.5168 - 0.005;
			}
		});
	}

	/**
	 * Only longitude is compared, so a camera that moves only in latitude does not count as moved.
	 */
	private static boolean moved(AMap map, LatLng hotel) {
		return Math.abs(map.getCameraPosition().target.longitude - hotel.longitude) > 0.005;
	}
}
