package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.ChainSite;

@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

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
		final UserCenterActivity me = UserCenterTest.meTab(main);
		me.login_view.performClick();
		UserCenterTest.signIn(UserCenterTest.next(main, PhoneLoginCommitActivity.class), "13800138000", "abc123");
		App.waitFor("signed in", new Callable<Boolean>() {
			public Boolean call() {
				return "张伟".equals(me.name_tv.getText().toString());
			}
		});
		return me;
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
				return ChainSite.lastCaptcha() != null && !ChainSite.lastCaptcha().equals(shown);
			}
		});
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.inputView);
		String[] values = { account, password, ChainSite.lastCaptcha() };
		for (int i = 0, n = 0; i < fields.getChildCount(); i++) {
			EditText input = (EditText) fields.getChildAt(i).findViewById(R.id.inputET);
			if (input != null) {
				input.setText(values[n++]);
			}
		}
		form.findViewById(R.id.submit_btn).performClick();
		return values[2];
	}

	/**
	 * A signed-in user opens the member cards, picks the stand-in chain, logs into the chain with
	 * its captcha (a wrong password first shows the chain's own error), and the card is bound and
	 * listed with the chain's points.
	 */
	@Test
	public void bindsAChainCardWithTheChainLogin() throws Exception {
		UserCenterActivity me = signedInMeTab();
		try {
			InmallProtocol.cardUnbind("103", "13800138000");
		} catch (Exception notBound) {
		}
		for (int i = 0; i < me.itemviewgroup.getChildCount(); i++) {
			View item = me.itemviewgroup.getChildAt(i);
			if (item.getTag() instanceof UserCenterItem && "mycards".equals(((UserCenterItem) item.getTag()).getType())) {
				item.performClick();
			}
		}
		final MemberCardActivity cards = UserCenterTest.next(me.getActivity(), MemberCardActivity.class);
		App.waitFor("the brands to bind", new Callable<Boolean>() {
			public Boolean call() {
				MemberCardToBindActivity toBind = (MemberCardToBindActivity) cards.getSupportFragmentManager()
						.findFragmentById(R.id.cardToBind_fm);
				return toBind != null && toBind.cardlist_view.getAdapter() != null;
			}
		});
		ListView brands = ((MemberCardToBindActivity) cards.getSupportFragmentManager()
				.findFragmentById(R.id.cardToBind_fm)).cardlist_view;
		assertEquals("金广快捷", ((HotelCard) brands.getAdapter().getItem(0)).getBrandName());
		String before = ChainSite.lastCaptcha();
		brands.performItemClick(brands.getChildAt(0), 0, 0);

		App.waitFor("the chain's login form", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(cards).peekNextStartedActivity() != null;
			}
		});
		final HotelLoginActivity form = UserCenterTest.next(cards, HotelLoginActivity.class);

		String used = logIn(form, "13800138000", "wrong1", before);
		App.waitFor("the chain's error", new Callable<Boolean>() {
			public Boolean call() {
				return "会员账号或密码错误".equals(toastText());
			}
		});
		logIn(form, "13800138000", "jg2015", used);
		App.waitFor("the form closes", new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});

		App.waitFor("the bound card in the list", new Callable<Boolean>() {
			public Boolean call() {
				return cards.adapter != null && cards.adapter.getCount() == 1;
			}
		});
		View row = cards.adapter.getView(0, null, (ListView) cards.findViewById(R.id.cardList));
		assertEquals("金广金卡", ((TextView) row.findViewById(R.id.cardnameTv)).getText().toString());
		assertEquals("3560", ((TextView) row.findViewById(R.id.coupon_tv)).getText().toString().replace(",", ""));
	}
}
