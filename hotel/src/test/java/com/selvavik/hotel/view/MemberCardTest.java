package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.UserCenterItem;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.fetcher.PersistentCookieStore;
import com.selvavik.hotel.webhacker.view.HotelLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ChainSite;
import stubserver.Protocol;

@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	/** Lets the program's last answers be handled before the next test (see HotelDetailTest). */
	@After
	public void settle() throws Exception {
		new HotelDetailTest().settle();
	}

	/**
	 * The me tab of a user signed in from it, on a phone that was never logged into a chain (the
	 * program's chain sessions and cookies, kept in statics, start over as in a new process).
	 */
	static UserCenterActivity signedInMeTab() throws Exception {
		return signedInMeTab(false);
	}

	/** The same, of a newly registered user (no chain account known to the server) or of 13800138000. */
	static UserCenterActivity signedInMeTab(boolean newUser) throws Exception {
		MainActivity main = App.start();
		if (WebSession.getAllCookies() != null) {
			WebSession.getAllCookies().clear();
		}
		PersistentCookieStore.clearAllCookies(main);
		return newUser ? UserCenterTest.signedIn(main, UserCenterTest.newUser("钱明", "pass123"), "pass123")
				: UserCenterTest.signedIn(main, "13800138000", "abc123");
	}

	/** The chain site that the program's server sends configurations for. */
	static ChainSite site() {
		return ChainSite.of(App.server().url());
	}

	/** The text of the last toast (MyToast shows it in its own view). */
	static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Types the three fields of the chain's login form (account, password, the captcha shown
	 * after the one seen before) and submits; returns the captcha used.
	 */
	static String logIn(HotelLoginActivity form, String account, String password, final String shown)
			throws Exception {
		App.waitFor("a new captcha", new Callable<Boolean>() {
			public Boolean call() {
				return site().lastCaptcha() != null && !site().lastCaptcha().equals(shown);
			}
		});
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.inputView);
		String[] values = { account, password, site().lastCaptcha() };
		for (int i = 0, n = 0; i < fields.getChildCount(); i++) {
			EditText input = (EditText) fields.getChildAt(i).findViewById(R.id.inputET);
			if (input != null) {
				input.setText(values[n++]);
			}
		}
		form.findViewById(R.id.submit_btn).performClick();
		return values[2];
	}

	/** The member cards screen of a signed-in user with no card bound, showing the brands to bind. */
	static MemberCardActivity cardsScreen() throws Exception {
		return cardsScreen(signedInMeTab());
	}

	/** The member cards screen opened from the me tab, with the user's card of the chain unbound. */
	static MemberCardActivity cardsScreen(UserCenterActivity me) throws Exception {
		try {
			InmallProtocol.cardUnbind("103", "13800138000");
		} catch (Exception notBound) {
		}
		final MemberCardActivity cards = open(me);
		App.waitFor("the brands to bind", () -> brands(cards) != null && brands(cards).getAdapter() != null);
		return cards;
	}

	/** Taps the me tab's member cards item; returns the cards screen that opens. */
	static MemberCardActivity open(UserCenterActivity me) {
		for (int i = 0; i < me.itemviewgroup.getChildCount(); i++) {
			View item = me.itemviewgroup.getChildAt(i);
			if (item.getTag() instanceof UserCenterItem && "mycards".equals(((UserCenterItem) item.getTag()).getType())) {
				item.performClick();
			}
		}
		return UserCenterTest.next(me.getActivity(), MemberCardActivity.class);
	}

	/** The list of brands to bind on the member cards screen. */
	static ListView brands(MemberCardActivity cards) {
		MemberCardToBindActivity toBind = (MemberCardToBindActivity) cards.getSupportFragmentManager()
				.findFragmentById(R.id.cardToBind_fm);
		return toBind == null ? null : toBind.cardlist_view;
	}

	/** Picks the brand at the position to bind; returns the chain's login form that opens. */
	static HotelLoginActivity pick(final MemberCardActivity cards, int position) throws Exception {
		brands(cards).performItemClick(null, position, position);
		App.waitFor("the chain's login form", () -> shadowOf(cards).peekNextStartedActivity() != null);
		return UserCenterTest.next(cards, HotelLoginActivity.class);
	}

	/** Picks the first brand to bind; returns the screen of the chain's login page that opens. */
	static ActivityController<WebViewActivity> chainPage(final MemberCardActivity cards) throws Exception {
		brands(cards).performItemClick(null, 0, 0);
		return nextPage(cards);
	}

	/** The screen of the chain's login page that the program opens next, once its page loads. */
	static ActivityController<WebViewActivity> nextPage(final MemberCardActivity cards) throws Exception {
		App.waitFor("the chain's login page", () -> shadowOf(cards).peekNextStartedActivity() != null);
		Intent next = shadowOf(cards).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, next).setup();
		final WebView web = (WebView) screen.get().findViewById(R.id.webView);
		App.waitFor("the page loads", () -> shadowOf(web).getLastLoadedUrl() != null);
		return screen;
	}

	/** The page that the screen's view shows. */
	static String page(ActivityController<WebViewActivity> screen) throws Exception {
		return fetch(shadowOf((WebView) screen.get().findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * Plays the chain's login page on its screen, as the phone's web view would (Robolectric's
	 * runs no page): fetches the page and its captcha with the view's cookies, types the values
	 * into the form's fields in order (the captcha's code last) and hands the view's client the
	 * link that the page's submit opens; then ends the screen once it has finished.
	 */
	static void submit(ActivityController<WebViewActivity> screen, String account, String password) throws Exception {
		WebView web = (WebView) screen.get().findViewById(R.id.webView);
		String page = page(screen);
		Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page);
		assertTrue("the captcha", img.find());
		fetch(new URL(new URL(shadowOf(web).getLastLoadedUrl()), img.group(1)).toString());
		String[] values = { account, password, site().lastCaptcha() };
		StringBuilder typed = new StringBuilder();
		Matcher field = Pattern.compile("<input id=\"(\\w+)\"").matcher(page);
		for (int n = 0; field.find(); n++) {
			typed.append(n > 0 ? "," : "").append(field.group(1)).append(':').append(values[n]);
		}
		Matcher submit = Pattern.compile("location.href='(innmall://localgetparam\\?localparam=)'").matcher(page);
		assertTrue("the form's submit", submit.find());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, submit.group(1) + Uri.encode(typed.toString())));
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	/** The page at the link, fetched with the view's cookies; cookies it sets go to the view. */
	static String fetch(String link) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
		String cookies = CookieManager.getInstance().getCookie(link);
		if (cookies != null) {
			c.setRequestProperty("Cookie", cookies);
		}
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			CookieManager.getInstance().setCookie(link, set);
		}
		InputStream in = c.getInputStream();
		try {
			return new String(Protocol.readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * A signed-in user whose chain account the server knows opens the member cards, sees the
	 * brands to bind, picks the stand-in chain and gets the program's own login form; logs into
	 * the chain with the captcha the form shows (a wrong password first shows the chain's own
	 * error), and the card is bound and listed with the chain's points.
	 */
	@Test
	public void bindsAChainCardWithTheChainLogin() throws Exception {
		final MemberCardActivity cards = cardsScreen();
		assertEquals("金广快捷", ((HotelCard) brands(cards).getAdapter().getItem(0)).getBrandName());
		String screen = App.screenText(cards);
		assertTrue(screen, screen.contains("金广快捷") && screen.contains("百时快捷"));
		String before = site().lastCaptcha();
		final HotelLoginActivity form = pick(cards, 0);
		final ImageView captcha = (ImageView) form.findViewById(R.id.image);
		final Rect shown = new Rect();
		App.waitFor("the whole captcha on the form", () -> captcha.getDrawable() != null && captcha.isShown()
				&& captcha.getGlobalVisibleRect(shown) && shown.height() == captcha.getHeight());

		String used = logIn(form, "13800138000", "wrong1", before);
		App.waitFor("the chain's error", () -> "会员账号或密码错误".equals(toastText()));
		logIn(form, "13800138000", "jg2015", used);
		App.waitFor("the form closes", () -> form.isFinishing());

		App.waitFor("the bound card in the list", () -> cards.adapter != null && cards.adapter.getCount() == 1);
		View row = cards.adapter.getView(0, null, (ListView) cards.findViewById(R.id.cardList));
		assertEquals("金广金卡", ((TextView) row.findViewById(R.id.cardnameTv)).getText().toString());
		assertEquals("3560", ((TextView) row.findViewById(R.id.coupon_tv)).getText().toString().replace(",", ""));
	}

	/**
	 * A user whose chain account the program doesn't know (a new user) picks the chain: the
	 * chain's own login page opens; logged in there, the card is bound and listed with the chain's
	 * points.
	 */
	@Test
	public void aUserWithNoKnownChainAccountBindsOnTheChainsPage() throws Exception {
		final MemberCardActivity cards = cardsScreen(signedInMeTab(true));
		submit(chainPage(cards), "13800138000", "jg2015");
		App.waitFor("the bound card in the list", () -> App.screenText(cards).contains("| 金广金卡\n"));
		assertTrue(App.screenText(cards).contains("| 3560\n"));
	}

	/**
	 * A wrong password on the chain's page brings the page back with the chain's error; the right
	 * one then binds the card.
	 */
	@Test
	public void aWrongPasswordOnTheChainsPageShowsTheChainsError() throws Exception {
		final MemberCardActivity cards = cardsScreen(signedInMeTab(true));
		submit(chainPage(cards), "13800138000", "wrong1");
		ActivityController<WebViewActivity> again = nextPage(cards);
		assertTrue(page(again).contains("会员账号或密码错误"));
		submit(again, "13800138000", "jg2015");
		App.waitFor("the bound card in the list", () -> App.screenText(cards).contains("| 金广金卡\n"));
	}

	/**
	 * Opened again, the cards screen logs into the chain of each bound card with the stored chain
	 * account and lists the points the chain has now.
	 */
	@Test
	public void reopenedCardsShowTheChainsCurrentPoints() throws Exception {
		UserCenterActivity me = signedInMeTab();
		MemberCardActivity cards = cardsScreen(me);
		String before = site().lastCaptcha();
		logIn(pick(cards, 0), "13800138000", "jg2015", before);
		App.waitFor("the bound card in the list", () -> cards.adapter != null && cards.adapter.getCount() == 1);
		site().setPoints("13800138000", 4120);
		try {
			cards.finish();
			final MemberCardActivity again = open(me);
			App.waitFor("the chain's points", () -> again.adapter != null && again.adapter.getCount() == 1
					&& "4120".equals(points(again)));
		} finally {
			site().setPoints("13800138000", 3560);
		}
	}

	/** The points shown on the first card of the list. */
	static String points(MemberCardActivity cards) {
		View row = cards.adapter.getView(0, null, (ListView) cards.findViewById(R.id.cardList));
		return ((TextView) row.findViewById(R.id.coupon_tv)).getText().toString().replace(",", "");
	}

	/** The card just bound opens on its detail screen with the member's name, rank and points. */
	@Test
	public void theBoundCardOpensWithItsDetail() throws Exception {
		final MemberCardActivity cards = cardsScreen();
		String before = site().lastCaptcha();
		logIn(pick(cards, 0), "13800138000", "jg2015", before);
		App.waitFor("the card's detail", () -> {
			Intent next = shadowOf(cards).peekNextStartedActivity();
			return next != null && MemberCardDetailActivity.class.getName().equals(next.getComponent().getClassName());
		});
		final MemberCardDetailActivity detail = UserCenterTest.next(cards, MemberCardDetailActivity.class);
		App.waitFor("the card's points", () -> "3560".equals(detail.point_tv.getText().toString().replace(",", "")));
		assertEquals("金广金卡", detail.cardnameTv.getText().toString());
		assertEquals("张伟", detail.usernameTv.getText().toString());
	}

	/** A brand whose binding is suspended shows the server's hint and opens no login. */
	@Test
	public void aSuspendedBrandShowsItsHint() throws Exception {
		MemberCardActivity cards = cardsScreen();
		assertEquals("百时快捷", ((HotelCard) brands(cards).getAdapter().getItem(1)).getBrandName());
		brands(cards).performItemClick(null, 1, 1);
		App.waitFor("the hint", () -> "百时快捷会员卡绑定维护中，请稍后再试".equals(toastText()));
		assertEquals(null, shadowOf(cards).peekNextStartedActivity());
	}
}
