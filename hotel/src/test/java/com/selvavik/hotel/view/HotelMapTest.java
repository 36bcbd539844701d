package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.model.Marker;
import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelMapTest {

	/** Map on the search tab shows one marker per hotel found; the title bar switches to the list. */
	@Test
	public void theMapMarksEachHotelAndSwitchesToTheList() throws Exception {
		HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.map_btn);
		final HotelMapFragment map = (HotelMapFragment) search.mFragments[1];
		App.waitFor("the hotels marked", new Callable<Boolean>() {
			public Boolean call() {
				return map.mMarkerManager.getHotelMarkers().size() > 0;
			}
		});
		List<Marker> markers = map.mMarkerManager.getHotelMarkers();
		StringBuilder names = new StringBuilder();
		for (Marker m : markers) {
			names.append(((Hotel) m.getObject()).getName()).append('\n');
		}
		assertEquals("锦江之星(北京王府井店)\n锦江都城(北京西单店)\n百时快捷(北京望京店)\n", names.toString());
		assertEquals(true, search.mFragments[0].isHidden());

		final HotelSearchActivity activity = search;
		search.map_btn.performClick();
		App.waitFor("the list shown instead of the map", new Callable<Boolean>() {
			public Boolean call() {
				return !activity.mFragments[0].isHidden() && activity.mFragments[1].isHidden();
			}
		});
		assertEquals(names.toString(), HotelSearchTest.rows(search, 3));
	}

	/** A finger drags the map: a second later the hotels around the new centre are searched. */
	@Test
	public void draggingTheMapSearchesAroundItsNewCentre() throws Exception {
		final HotelSearchActivity search = HotelSearchTest.search(App.start(), R.id.map_btn);
		final HotelMapFragment map = (HotelMapFragment) search.mFragments[1];
		HotelSearchTest.rows(search, 3);
		final double before = search.hotels.getLat();
		long t = SystemClock.uptimeMillis();
		map.mapview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.mapview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		map.mapview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
		App.waitFor("the search around the new centre", new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				return search.hotels.getLat() != before;
			}
		});
		assertEquals(map.mapview.getCenterLocation().getLatitude(), search.hotels.getLat(), 1e-6);
		assertTrue(search.hotels.getLat() > before);
	}
}
