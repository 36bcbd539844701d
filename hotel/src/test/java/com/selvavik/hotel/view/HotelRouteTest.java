package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.selvavik.hotel.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.DayOfWeek;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HotelRouteTest {

	@After
	public void settle() throws Exception {
		new HotelDetailTest().settle();
	}

	/** The route screen of a Beijing hotel, opened from its address on the hotel page. */
	static HotelRouteActivity openRoute() throws Exception {
		App.start();
		App.waitFor("the phone's fix", () -> InnmallApp.getInstance().locationProvider.getLocation() != null);
		String in = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 0);
		String out = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = HotelDetailTest.open(
				HotelDetailTest.searchResult("北京", "39.9087", "116.3975", "1010004", in, out), in, out);
		App.waitFor("the hotel's details", () -> detail.hotelInfo != null);
		detail.findViewById(R.id.address_tv).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(HotelRouteActivity.class.getName(), next.getComponent().getClassName());
		HotelRouteActivity route = Robolectric.buildActivity(HotelRouteActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		return route;
	}

	/** Taps the map at the point, dy pixels below it. */
	static void tap(MapView map, LatLng at, int dy) {
		Point p = map.getMap().getProjection().toScreenLocation(at);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y + dy, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the open info window of the marker at the point; returns the chooser it opens. */
	static AlertDialog tapWindow(HotelRouteActivity route, LatLng at, int icon) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(route.mapview, at, -BitmapFactory.decodeResource(route.getResources(), icon).getHeight() - 5);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame("no chooser", before, chooser);
		assertNotNull(FavoriteTest.find(chooser.getWindow().getDecorView(), "查看街景"));
		return chooser;
	}

	/**
	 * The route screen has a marker at the hotel with its window open and one at the phone: a tap
	 * on the hotel's window, and one on the phone's window once its marker is tapped, each offer
	 * street view and the map apps.
	 */
	@Test
	public void showsTheHotelAndThePhoneOnTheMap() throws Exception {
		HotelRouteActivity route = openRoute();
		LatLng hotel = new LatLng(39.9125, 116.4118);
		LatLng phone = new LatLng(39.9087, 116.3975);

		tapWindow(route, hotel, R.drawable.maproute_hotel).dismiss();
		tap(route.mapview, phone, -1);
		tapWindow(route, phone, R.drawable.maproute_my).dismiss();
	}

	/** Street view, the chooser's first row, shows the panorama at the hotel. */
	@Test
	public void streetViewFromTheChooser() throws Exception {
		HotelRouteActivity route = openRoute();
		AlertDialog chooser = tapWindow(route, new LatLng(39.9125, 116.4118), R.drawable.maproute_hotel);
		chooser.getListView().performItemClick(chooser.getListView().getChildAt(0), 0, 0);
		Intent next = shadowOf(route).getNextStartedActivity();
		assertEquals(StreetViewActivity.class.getName(), next.getComponent().getClassName());
		final StreetViewActivity street = Robolectric.buildActivity(StreetViewActivity.class, next).setup().get();
		App.waitFor("the panorama", () -> ((ViewGroup) street.findViewById(R.id.layout)).getChildCount() > 0
				&& street.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, street.findViewById(R.id.progress).getVisibility());
	}
}
