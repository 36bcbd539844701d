/*
 * Walks a new user from the me tab's header to the sign-in screen and on to registration. The test
 * asks for an SMS code, reads that code back from the test server, fills in the form and submits
 * it. The registration screen's result is then handed to the sign-in screen by the test itself,
 * and the test waits until the me tab shows the new name.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.selvavik.hotel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

	/**
	 * A new user registers from the sign-in screen with the code the server sent, is signed in
	 * with the card number and password the server hands back, and the me tab shows their name.
	 */
	@Test
	public void registerWithTheSentCodeSignsIn() throws Exception {
		MainActivity main = App.start();
		final UserCenterActivity me = UserCenterTest.meTab(main);
		me.login_view.performClick();
		PhoneLoginCommitActivity login = UserCenterTest.next(main, PhoneLoginCommitActivity.class);
		login.register_tv.performClick();
		final UserRegisterActivity register = UserCenterTest.next(login, UserRegisterActivity.class);

		final String phone = "13700137001";
		register.txt_register_phone.setText(phone);
		register.tvbt_code_send.performClick();
		// The code is read only once the test server holds one for this phone; until then
		// lastSmsCode returns null.
		App.waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return App.server().lastSmsCode(phone) != null;
			}
		});
		register.txt_register_code.setText(App.server().lastSmsCode(phone));
		register.txt_register_password.setText("pass123");
		register.txt_register_confirm.setText("pass123");
		register.txt_register_name.setText("李娜");
		register.radio_female.setChecked(true);
		register.txt_user_register.performClick();
		// The shadow is kept so that the result code and intent can still be read after the screen
		// finishes.
		final ShadowActivity shadow = shadowOf(register);
		App.waitFor("the registration", new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());

		// The registration result is passed to the sign-in screen along with the intent it started
		// for a result; without this, the sign-in screen never sees that the registration
		// succeeded.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadow.getResultCode(), shadow.getResultIntent());
		App.waitFor("the me tab shows the new user", new Callable<Boolean>() {
			public Boolean call() {
				return "李娜".equals(me.name_tv.getText().toString());
			}
		});
	}
}
