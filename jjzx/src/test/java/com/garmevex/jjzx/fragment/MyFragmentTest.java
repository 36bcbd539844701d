/*
 * Tests the "my" tab's signed-in and signed-out states. The first test checks that a guest sees
 * only the sign-in buttons. It then has a wrong password refused on the login screen and signs in
 * with the right one on the same screen. The login result is handed back to the main screen, which
 * must then show the account and only the signed-in buttons. The second test logs out and waits
 * for the server to receive a user action of type 2.
 */
package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.activity.LoginActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	/**
	 * The "my" tab shows a guest only its sign-in buttons, signs in with the server's account,
	 * refuses a wrong password, and then shows the user and only the signed-in buttons.
	 */
	@Test
	public void signInShowsTheAccount() throws Exception {
		ActivityController<MainActivity> controller = Main.start();
		MainActivity main = controller.get();
		Main.tab(main, 3);
		// The screen text is split into lines, so contains matches whole labels and not parts of
		// longer text.
		List<String> guest = Arrays.asList(App.screenText(main).split("\n"));
		assertTrue(guest.toString(), guest.contains("登录") && !guest.contains("修改密码") && !guest.contains("我的优惠券"));
		main.findViewById(R.id.btn_login).performClick();
		// The request is kept so the login screen's result can be handed back to the main screen
		// at the end.
		ShadowActivity.IntentForResult ask = shadowOf(main).peekNextStartedActivityForResult();
		LoginActivity login = App.next(main, "the login screen");

		Main.signIn(login, "jj0001", "wrong");
		App.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		// The login screen stays open after a refusal, so the same screen is used for the right
		// password.
		assertFalse(login.isFinishing());

		Main.signIn(login, "jj0001", "jj123456");
		App.waitFor("the sign-in", login::isFinishing);
		// The result is delivered while the main screen is paused, and resuming it lets the tab
		// show the signed-in user.
		controller.pause();
		shadowOf(main).receiveResult(ask.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		controller.resume();
		TextView account = (TextView) main.findViewById(R.id.text_current_account);
		assertEquals("当前账号:jj0001", account.getText().toString());
		List<String> user = Arrays.asList(App.screenText(main).split("\n"));
		assertTrue(user.toString(), user.contains("修改密码") && !user.contains("登录") && !user.contains("注册"));
		assertTrue(Main.signedIn());
	}

	/** Logging out on the "my" tab shows the sign-in again and tells the server (user action 2). */
	@Test
	public void logoutShowsSignInAndIsReported() throws Exception {
		MainActivity main = Main.myTab("jj0001", "jj123456");
		// Only actions reported after this count are searched, so an earlier action cannot satisfy
		// the wait.
		int before = App.server().userActions().size();
		main.findViewById(R.id.btn_right).performClick();
		// The user is signed out at once on the click, before any server reply is awaited.
		assertFalse(User.currentUser().isLoggedIn());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_not_login).getVisibility());
		App.waitFor("the reported logout", () -> {
			for (JSONObject action : App.server().userActions().subList(before, App.server().userActions().size())) {
				if ("2".equals(action.getString("actionType"))) {
					return true;
				}
			}
			return false;
		});
	}
}
