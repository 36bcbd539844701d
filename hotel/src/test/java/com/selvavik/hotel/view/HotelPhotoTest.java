/*
 * A test that the hotel page's photo opens a photo list with the server's photos grouped under
 * their kinds. It waits for the page's photo count and first thumbnail, taps it, builds the photo
 * screen from the started intent, and waits until three images hold decoded bitmaps. The
 * class-level qualifiers give a 1200dp-tall screen.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvavik.hotel.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HotelPhotoTest {

	@After
	public void settle() throws Exception {
		new HotelDetailTest().settle();
	}

	/**
	 * A tap on the hotel page's photo opens the photo list: the server's photos grouped under
	 * their kinds, each drawn from the server's picture.
	 */
	@Test
	public void photoOpensThePhotosGroupedByKind() throws Exception {
		App.start();
		String in = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 0);
		String out = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = HotelDetailTest.open(HotelDetailTest.searchResult("1010001", in, out), in, out);
		// The tip reads "3张" once the hotel's three photos are known.
		App.waitFor("the hotel's photos", () -> detail.hotelimg_tip.getText().toString().equals("3张"));
		App.waitFor("the first photo", () -> detail.hotelimgview.getChildCount() > 0);
		detail.hotelimgview.getChildAt(0).performClick();

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(HotelPhotoActivity.class.getName(), next.getComponent().getClassName());
		final HotelPhotoActivity photos = Robolectric.buildActivity(HotelPhotoActivity.class, next).setup().get();
		final ViewGroup list = (ViewGroup) photos.findViewById(R.id.photo_page);
		App.waitFor("the photos drawn", () -> {
			int drawn = 0;
			for (int i = 0; i < list.getChildCount(); i++) {
				// Only ViewGroup children are photo rows and other children are skipped; a row's
				// first child is its image.
				if (list.getChildAt(i) instanceof ViewGroup) {
					ImageView img = (ImageView) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
					drawn += img.getDrawable() instanceof BitmapDrawable ? 1 : 0;
				}
			}
			// Exactly three drawn photos, one per server picture.
			return drawn == 3;
		});
		String screen = App.screenText(photos);
		// Each kind heading appears as its own line of screen text.
		assertTrue(screen, screen.contains("外观\n") && screen.contains("大堂\n") && screen.contains("客房\n"));
	}
}
