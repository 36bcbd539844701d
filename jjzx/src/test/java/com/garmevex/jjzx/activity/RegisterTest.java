/*
 * Registers a new user from the "my" tab. It fills in mobile, name and ID number, then waits for
 * the second step to replace the first. It signs in with the password the server recorded as
 * texted to that mobile number. It then hands the register screen's result back to the main screen
 * and checks that the new user is signed in and shown.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * A new user registers from the "my" tab; the second step replaces the first; the user signs in
	 * with the password the server texted, and is shown.
	 */
	@Test
	public void registerThenSignInWithTheTextedPassword() throws Exception {
		ActivityController<MainActivity> controller = Main.start();
		MainActivity main = controller.get();
		Main.tab(main, 3);
		main.findViewById(R.id.btn_register).performClick();
		// The request for a result is kept now, so its intent can be paired with the register
		// screen's result at the end.
		ShadowActivity.IntentForResult ask = shadowOf(main).peekNextStartedActivityForResult();
		RegisterActivity register = App.next(main, "the register screen");

		((EditText) register.findViewById(R.id.edit_mobile)).setText("13700137000");
		((EditText) register.findViewById(R.id.edit_name)).setText("李四");
		((EditText) register.findViewById(R.id.edit_id_number)).setText("11010519491231002X");
		register.findViewById(R.id.btn_register).performClick();
		View step2 = register.findViewById(R.id.register_step_2_layout);
		App.waitFor("the second step", () -> step2.getVisibility() == View.VISIBLE);
		// Once step two shows, no screen text may still contain the step-one label, which checks
		// that the first step was replaced and not left on screen.
		assertFalse(App.screenText(register), App.screenText(register).contains("注册"));

		EditText password = (EditText) register.findViewById(R.id.edit_passwd);
		shadowOf(register).setCurrentFocus(password);
		// The password comes from the server's record of the SMS sent to this number, not from a
		// fixed value.
		password.setText(App.server().lastSmsPassword("13700137000"));
		register.findViewById(R.id.btn_login).performClick();
		App.waitFor("the sign-in", register::isFinishing);
		// The result is delivered between pause and resume, as Android does for an activity below
		// the one that finishes, so the main screen's resume sees the signed-in user.
		controller.pause();
		shadowOf(main).receiveResult(ask.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		controller.resume();
		assertTrue(User.currentUser().isLoggedIn());
		assertEquals("当前账号:" + User.currentUser().UserID,
				((TextView) main.findViewById(R.id.text_current_account)).getText().toString());
		assertEquals("13700137000", User.currentUser().TelMobile);
	}
}
