/*
 * Searches Shanghai hotels and flips the list to its map. Starting at the screen point of one
 * hotel's coordinates, it taps further up in steps until the hotel page fragment appears. The
 * first hit opens the marker's window, and a later hit on that window opens the page. It then
 * waits for the page's room rows and checks the hotel's phone number.
 */
package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.garmevex.jjzx.App;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HotelListMapTest {

	/** The list flips to the map; a hotel's marker opens its window, and the window its page. */
	@Test
	public void markerWindowOpensTheHotel() throws Exception {
		final HotelListActivity list = SearchTab.search(SearchTab.open("上海"));
		list.findViewById(R.id.flip_btn).performClick();
		App.waitFor("the map", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.map_fragment).getVisibility() == View.VISIBLE;
			}
		});
		SupportMapFragment fragment = (SupportMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.mapView);
		View mapView = fragment.getView();
		AMap map = fragment.getMap();
		// Screen point of the hotel's coordinates under the map's current projection; each tap is
		// aimed straight above it.
		Point hotel = map.getProjection().toScreenLocation(new LatLng(31.2338, 121.4762));
		// Up from the hotel's point: its marker first, then the window that the marker opened.
		for (int up = 1; up < 600 && list.getSupportFragmentManager().findFragmentByTag("酒店详情") == null; up += 4) {
			tap(mapView, hotel.x, hotel.y - up);
			// The condition is always true, so this wait only lets each tap's effects run before
			// the loop checks again for the page.
			App.waitFor("the tap", new Callable<Boolean>() {
				public Boolean call() {
					return true;
				}
			});
		}
		App.waitFor("the rooms", new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup rooms = (ViewGroup) list.findViewById(R.id.room_info_part);
				return rooms != null && rooms.getChildCount() > 0;
			}
		});
		assertTrue(App.screenText(list).contains("021-63500101"));
	}

	/**
	 * A down and an up at the same point, 50 ms apart, which the view takes as one tap.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
