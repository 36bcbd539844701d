package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchActivityTest {

	/**
	 * Builds and sets up a SwitchActivity for a VIEW intent of the link, then returns the next
	 * activity it started, or null if it started none.
	 */
	private static Intent follow(String link) {
		SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		return shadowOf(switcher).getNextStartedActivity();
	}

	/** An innmall:// link opens the screen it names, marked as coming from a push. */
	@Test
	public void linksOpenTheScreensTheyName() {
		Intent hotel = follow("innmall://hoteldetail?hid=101");
		assertEquals(HotelDetailActivity.class.getName(), hotel.getComponent().getClassName());
		assertEquals("101", ((Hotel) hotel.getSerializableExtra("hotel")).getHid());
		assertEquals("push", hotel.getStringExtra("HUOLIACTIVITY_FROM_EXTRA"));

		// The page address is wrapped in Uri.encode so that its own ':' and '/' stay inside the v
		// parameter.
		Intent page = follow("innmall://inmall?t=url&v=" + Uri.encode("http://127.0.0.1/web/promotion"));
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/web/promotion", page.getStringExtra("url"));

		Intent order = follow("innmall://inmall?t=orderdetail&v=9001");
		// For an order link only the oid extra is checked.
		assertEquals("9001", order.getStringExtra("oid"));
	}

	/** A link the program doesn't know starts the program, or does nothing while it runs. */
	@Test
	public void anUnknownLinkFallsToTheStart() throws Exception {
		Intent start = follow("innmall://inmall?t=lottery&v=1");
		assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());

		// Starting the program between the two calls is what turns the same unknown link from
		// opening the splash screen into opening nothing.
		App.start();
		assertNull(follow("innmall://inmall?t=lottery&v=1"));
	}
}
