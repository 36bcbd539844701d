package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.Register;
import com.selvavik.hotel.model.UserCenterItem;
import com.selvavik.hotel.order.OrderListActivity;
import com.selvavik.hotel.protocol.InmallProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/** The "me" tab of a new phone: its header leads to the sign-in screen. */
	static UserCenterActivity meTab(MainActivity main) throws Exception {
		main.findViewById(R.id.usercenter_rb).performClick();
		final UserCenterActivity me = (UserCenterActivity) main.getSupportFragmentManager()
				.findFragmentById(R.id.fragmentgp4);
		App.waitFor("the me tab's items", new Callable<Boolean>() {
			public Boolean call() {
				return me.itemviewgroup.getChildCount() > 0;
			}
		});
		return me;
	}

	/** Opens the screen that the activity started last. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * A new member of the server (registered through the program's protocol, with the code the
	 * server sent), so a test that changes an account changes its own; returns the phone.
	 */
	static String newUser(String name, String password) throws Exception {
		String phone = String.format("137%08d", new Random().nextInt(100000000));
		InmallProtocol.sendPasswordMsg(phone, "0");
		Register register = new Register();
		register.setPhone(phone);
		register.setPassword(password);
		register.setNick(name);
		register.setCode(App.server().lastSmsCode(phone));
		assertTrue(InmallProtocol.userRegister(register).contains("\"stat\":1"));
		return phone;
	}

	/** Types the phone and password on the sign-in screen and taps "sign in". */
	static void signIn(PhoneLoginCommitActivity login, String phone, String password) {
		login.username_tv.setText(phone);
		login.password_tv.setText(password);
		login.login_tv.performClick();
	}

	/** Signs in from the me tab's header; returns the me tab once it shows the user. */
	static UserCenterActivity signedIn(MainActivity main, String phone, String password) throws Exception {
		final UserCenterActivity me = meTab(main);
		me.login_view.performClick();
		final PhoneLoginCommitActivity login = next(main, PhoneLoginCommitActivity.class);
		signIn(login, phone, password);
		App.waitFor("the me tab shows the user", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && me.name_tv.getText().length() > 0;
			}
		});
		return me;
	}

	/** A signed-out user taps the me tab's header, signs in, and the tab shows who they are. */
	@Test
	public void signInFromTheMeTabShowsTheUser() throws Exception {
		UserCenterActivity me = signedIn(App.start(), "13800138000", "abc123");

		assertTrue(Constants.haveAccount());
		assertEquals(View.VISIBLE, me.logined_view.getVisibility());
		assertEquals("张伟", me.name_tv.getText().toString());
		assertEquals("8800100001", me.userrank_num.getText().toString());
	}

	/** A signed-out tap on "my orders" asks for a sign-in, and after it the orders open. */
	@Test
	public void ordersOpenAfterTheSignInTheyAskedFor() throws Exception {
		final MainActivity main = App.start();
		UserCenterActivity me = meTab(main);
		for (UserCenterItem item : me.userCenterResult.getItems()) {
			if ("myorders".equals(item.getType())) {
				me.itemviewgroup.findViewWithTag(item).performClick();
			}
		}
		signIn(next(main, PhoneLoginCommitActivity.class), "13800138000", "abc123");
		App.waitFor("the orders open", new Callable<Boolean>() {
			public Boolean call() {
				Intent intent = shadowOf(main).getNextStartedActivity();
				return intent != null && OrderListActivity.class.getName().equals(intent.getComponent().getClassName());
			}
		});
	}
}
