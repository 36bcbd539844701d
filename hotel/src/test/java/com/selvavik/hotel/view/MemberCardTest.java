package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.ChainSite;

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
		MainActivity main = App.start();
		if (WebSession.getAllCookies() != null) {
			WebSession.getAllCookies().clear();
		}
		PersistentCookieStore.clearAllCookies(main);
		return UserCenterTest.signedIn(main, "13800138000", "abc123");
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

	/**
	 * A signed-in user opens the member cards, sees the brands to bind, picks the stand-in chain,
	 * logs into the chain with the captcha the form shows (a wrong password first shows the
	 * chain's own error), and the card is bound and listed with the chain's points.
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
