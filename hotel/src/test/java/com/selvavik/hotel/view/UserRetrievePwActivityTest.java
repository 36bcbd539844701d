/*
 * Creates a member, then goes from the me tab to the sign-in screen and on to password retrieval.
 * There it asks for an SMS code, reads it back from the test server, sets a new password and
 * submits. The retrieval screen's result is fed back to the sign-in screen, and the test waits for
 * the me tab to show the member.
 */
package com.selvavik.hotel.view;

import static org.robolectric.Shadows.shadowOf;

import com.selvavik.hotel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserRetrievePwActivityTest {

	/**
	 * A member who forgot the password sets a new one with the code the server sent, and the
	 * sign-in screen signs them in with it.
	 */
	@Test
	public void aNewPasswordWithTheSentCodeSignsIn() throws Exception {
		MainActivity main = App.start();
		// A fresh member means the password reset touches only this test's own account.
		final String phone = UserCenterTest.newUser("王芳", "old123");
		final UserCenterActivity me = UserCenterTest.meTab(main);
		me.login_view.performClick();
		PhoneLoginCommitActivity login = UserCenterTest.next(main, PhoneLoginCommitActivity.class);
		login.btn_super_fp.performClick();
		final UserRetrievePwActivity retrieve = UserCenterTest.next(login, UserRetrievePwActivity.class);

		retrieve.txt_retrieve_phone.setText(phone);
		retrieve.bt_code_send.performClick();
		App.waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return App.server().lastSmsCode(phone) != null;
			}
		});
		retrieve.txt_retrieve_code.setText(App.server().lastSmsCode(phone));
		retrieve.txt_retrieve_password.setText("new456");
		retrieve.txt_retrieve_confirm.setText("new456");
		// The name given is the same one the member registered with.
		retrieve.txt_retrieve_name.setText("王芳");
		retrieve.txt_retrieve_next.performClick();
		App.waitFor("the new password", new Callable<Boolean>() {
			public Boolean call() {
				return retrieve.isFinishing();
			}
		});

		ShadowActivity shadow = shadowOf(retrieve);
		// The retrieval result is passed to the sign-in screen by hand; the me tab can only show
		// the member after the sign-in screen has received it.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
				shadow.getResultCode(), shadow.getResultIntent());
		App.waitFor("the me tab shows the member", new Callable<Boolean>() {
			public Boolean call() {
				return "王芳".equals(me.name_tv.getText().toString());
			}
		});
	}
}
