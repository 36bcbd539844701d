package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.InitData;
import com.selvavik.hotel.model.Hotel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

	/** Waits for the page view under the root to load a page, and returns it. */
	private static WebView loaded(final View root) throws Exception {
		App.waitFor("the page", new Callable<Boolean>() {
			public Boolean call() {
				WebView web = (WebView) root.findViewById(R.id.webView);
				return web != null && shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		return (WebView) root.findViewById(R.id.webView);
	}

	/**
	 * Taps the page's first link that starts with the prefix, as the page engine does: it fetches
	 * the page and hands the link to the page's client.
	 */
	private static boolean tap(WebView web, String prefix) throws Exception {
		InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			page.write(buf, 0, n);
		}
		in.close();
		Matcher link = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)\"").matcher(page.toString("UTF-8"));
		assertTrue("a link " + prefix, link.find());
		WebViewClient client = shadowOf(web).getWebViewClient();
		return client.shouldOverrideUrlLoading(web, link.group(1));
	}

	/** A web page opened by a link: its innmall:// hotel link opens that hotel. */
	@Test
	public void aPageLinkOpensTheHotel() throws Exception {
		App.server();
		InitData.needSetup(); // a new process, started by the link
		SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("innmall://inmall?t=url&v=" + Uri.encode(App.server().url() + "/web/promotion")))).setup().get();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				shadowOf(switcher).getNextStartedActivity()).setup().get();
		WebView web = loaded(page.getWindow().getDecorView());
		assertEquals(App.server().url() + "/web/promotion", shadowOf(web).getLastLoadedUrl());

		assertTrue(tap(web, "innmall://hoteldetail"));
		Intent hotel = shadowOf(page).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), hotel.getComponent().getClassName());
		assertEquals("1010001", ((Hotel) hotel.getSerializableExtra("hotel")).getHid());
	}

	/** A page of another site opened in the program: its innmall:// hotel link opens nothing. */
	@Test
	public void anotherSitesPageLinkOpensNothing() throws Exception {
		App.server();
		InitData.needSetup();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", "http://www.example.com/")).setup().get();
		WebView web = loaded(page.getWindow().getDecorView());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "innmall://hoteldetail?hid=1010001"));
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** The promotions tab's "find a hotel" link goes back to the search tab. */
	@Test
	public void thePromotionsSearchLinkShowsTheSearchTab() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.promotion_rb).performClick();
		WebView web = loaded(main.findViewById(R.id.fragmentgp2));

		assertTrue(tap(web, "innmall://searchhotel"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragmentgp1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.fragmentgp2).getVisibility());
	}

	/**
	 * The script bridge: the page engine hands the finished page to localobj; a page that names a
	 * back handler gets the back key instead of the screen closing.
	 */
	@Test
	public void aPageThatNamesABackHandlerGetsTheBackKey() throws Exception {
		App.server();
		InitData.needSetup();
		String html = "<html><head><meta name=\"gobackcontrol\" content=\"leavePay\"></head><body>支付</body></html>";
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("htmlText", html)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("支付"));

		Object bridge = shadowOf(web).getJavascriptInterface("localobj");
		bridge.getClass().getMethod("insertHTML", String.class).invoke(bridge, html);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:leavePay()", shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());
	}
}
