package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.TaskManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@After
	public void settle() throws Exception {
		new HotelDetailTest().settle();
	}

	/** Signs in through the program's own task, with the account of users.json. */
	static void signIn(Activity activity) throws Exception {
		TaskManager.getInstance().executeTask(new AuthPhoneTask(activity, "13800138000", "abc123", 0));
		App.waitFor("the sign-in", () -> Constants.haveAccount());
	}

	/** The first view under the root whose text is the given one. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Signed in, the user adds a hotel to the favourites on its page; the favourites list shows
	 * it, and cancelling it there (long press, confirm) takes it off the list.
	 */
	@Test
	public void addOnTheHotelPageThenCancelInTheList() throws Exception {
		MainActivity main = App.start();
		signIn(main);
		String in = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 0);
		String out = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = HotelDetailTest.open(HotelDetailTest.searchResult("1010002", in, out), in, out);
		App.waitFor("the hotel's details", () -> detail.hotelInfo != null);
		detail.findViewById(R.id.iv_collect).performClick();
		waitForToast("收藏成功~");

		final FavoriteActivity list = Robolectric.buildActivity(FavoriteActivity.class,
				new Intent(main, FavoriteActivity.class)).setup().get();
		App.waitFor("the hotel in the list", () -> App.screenText(list).contains("锦江之星(上海徐家汇店)"));

		View row = find(list.getWindow().getDecorView(), "锦江之星(上海徐家汇店)");
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		find(confirm.getWindow().getDecorView(), "确认").performClick();
		App.waitFor("the hotel off the list", () -> !App.screenText(list).contains("锦江之星(上海徐家汇店)"));
		assertTrue(App.screenText(list).contains("锦江之星(上海人民广场店)"));
	}

	/** Waits for the toast of that text. */
	static void waitForToast(final String text) throws Exception {
		App.waitFor("the toast " + text, () -> ShadowToast.getLatestToast() != null
				&& find(ShadowToast.getLatestToast().getView(), text) != null);
	}

	/**
	 * Signed out, the favourite button asks the user to sign in first; once signed in on the
	 * login page the hotel is added, and a second tap on the button cancels it.
	 */
	@Test
	public void signedOutTheFavouriteWaitsForTheSignIn() throws Exception {
		App.start();
		String in = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 0);
		String out = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 1);
		final HotelDetailActivity detail = HotelDetailTest.open(HotelDetailTest.searchResult("1020001", in, out), in, out);
		App.waitFor("the hotel's details", () -> detail.hotelInfo != null);
		detail.findViewById(R.id.iv_collect).performClick();
		waitForToast("请先登录~");

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhoneLoginCommitActivity.class.getName(), next.getComponent().getClassName());
		PhoneLoginCommitActivity login = Robolectric.buildActivity(PhoneLoginCommitActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.username_tv)).setText("13800138000");
		((EditText) login.findViewById(R.id.password_tv)).setText("abc123");
		login.findViewById(R.id.login_tv).performClick();
		waitForToast("收藏成功~");
		assertTrue(InmallProtocol.getFavorite().contains("\"hid\":\"1020001\""));

		detail.findViewById(R.id.iv_collect).performClick();
		waitForToast("取消收藏~");
		assertFalse(InmallProtocol.getFavorite().contains("\"hid\":\"1020001\""));
	}
}
