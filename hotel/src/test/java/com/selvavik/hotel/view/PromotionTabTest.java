/*
 * Drives the started main screen to its promotions tab, then checks that the tab's container is
 * shown and that its web view loaded the server's promotion page.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.selvavik.hotel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PromotionTabTest {

	/** The promotions tab opens the server's promotion page. */
	@Test
	public void promotionTabLoadsThePromotionPage() throws Exception {
		final MainActivity main = App.start();
		main.findViewById(R.id.promotion_rb).performClick();
		final View page = main.findViewById(R.id.fragmentgp2);
		// The condition looks up the web view afresh on each call and guards against null, because
		// the view may not exist yet right after the tab is clicked.
		App.waitFor("the promotion page", new Callable<Boolean>() {
			public Boolean call() {
				WebView web = (WebView) page.findViewById(R.id.webView);
				return web != null && shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The expected address is built from App.server().url(), so it follows whatever address
		// the test server has.
		assertEquals(App.server().url() + "/web/promotion", shadowOf(web).getLastLoadedUrl());
	}
}
