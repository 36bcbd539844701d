/*
 * Registers a fresh member and changes the password on the profile's password screen. Through the
 * protocol, it then checks that the new password signs in and the old one is refused. A new member
 * keeps the change off the account that other tests sign in with.
 */
package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.selvavik.hotel.App;
import com.selvavik.hotel.protocol.InmallProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserPasswordActivityTest {

	/** A member changes the password from the profile: the old one no longer signs in, the new one does. */
	@Test
	public void changePassword() throws Exception {
		MainActivity main = App.start();
		String phone = UserCenterTest.newUser("孙丽", "pass123");
		UserInfoActivity info = UserInfoActivityTest.profile(main, phone, "pass123");
		info.ld_user_password.performClick();
		// The password screen is started by the profile, so its intent is read from info, not from
		// main.
		final UserPasswordActivity password = UserCenterTest.next(info, UserPasswordActivity.class);

		((EditText) password.findViewById(R.id.txt_old_password)).setText("pass123");
		((EditText) password.findViewById(R.id.txt_new_password)).setText("next456");
		password.findViewById(R.id.txt_password_commit).performClick();
		App.waitFor("the new password", new Callable<Boolean>() {
			public Boolean call() {
				return password.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());

		// A stat of 1 is the success status, as in newUser's registration check.
		assertEquals(1, InmallProtocol.authPhone(phone, "next456", 0, "", "").getStat());
		assertEquals("用户名或密码错误", InmallProtocol.authPhone(phone, "pass123", 0, "", "").getMsg());
	}
}
