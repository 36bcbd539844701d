/*
 * Covers the sign-in paths reached from the "my" tab's login button: a failed ordinary sign-in,
 * the company sign-in, password recovery by text message, and three Alipay outcomes. Every test
 * starts from loginScreen, which goes through Main.start and so begins with nobody signed in.
 * Results are checked through User.currentUser(). The Alipay tests that script an auth result set
 * it before tapping the button and put back CANCELLED in finally, whatever the outcome.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.alipay.android.app.AlixPayService;
import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.domain.User;
import com.garmevex.jjzx.prefs.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Main.start clears the static signed-in user, so each test reaches the login screen signed
	 * out.
	 */
	private static LoginActivity loginScreen() throws Exception {
		MainActivity main = Main.start().get();
		Main.tab(main, 3);
		main.findViewById(R.id.btn_login).performClick();
		return App.next(main, "the login screen");
	}

	/** A sign-in as another account that fails keeps the stored account's preferences. */
	@Test
	public void failedSignInAsAnotherAccountKeepsTheStoredOne() throws Exception {
		LoginActivity login = loginScreen();
		UserPrefs prefs = UserPrefs.get(login);
		// A mobile stored before the attempt lets the test see whether the failed sign-in as
		// jj0001 overwrites the stored account.
		prefs.setMobile("13800138000");
		Main.signIn(login, "jj0001", "wrong-password");
		// The test waits for the toast, not for the screen to finish, because a refused sign-in
		// leaves the login screen open for another try.
		App.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertFalse(User.currentUser().isLoggedIn());
		assertEquals("13800138000", UserPrefs.get(login).getMobile());
	}

	/** The company sign-in refuses a personal account and signs a company one in as a company user. */
	@Test
	public void enterpriseSignIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.enterprise_login_btn).performClick();
		EnterpriseLoginActivity company = App.next(login, "the company sign-in");
		((EditText) company.findViewById(R.id.edit_name)).setText("jj0001");
		((EditText) company.findViewById(R.id.edit_passwd)).setText("jj123456");
		// jj0001 signs in on the ordinary login screen in Main.bookingScreen, so it serves here as
		// the personal account that this screen must refuse.
		company.findViewById(R.id.btn_login).performClick();
		App.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
		assertFalse(User.currentUser().isLoggedIn());

		EditText password = (EditText) company.findViewById(R.id.edit_passwd);
		// Focus moves to the password field before its text is set, as Main.signIn does on the
		// ordinary login screen.
		shadowOf(company).setCurrentFocus(password);
		((EditText) company.findViewById(R.id.edit_name)).setText("garmevex");
		password.setText("corp8888");
		company.findViewById(R.id.btn_login).performClick();
		App.waitFor("the company sign-in", company::isFinishing);
		// Finishing alone is not enough: the signed-in user must also be a company user.
		assertTrue(User.currentUser().isEnterpriseUser());
	}

	/** A forgotten password: the server texts a new one to the mobile, and it signs in. */
	@Test
	public void findPasswordSignsInWithTheTextedOne() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.btn_forget).performClick();
		FindPasswordActivity find = App.next(login, "the find-password screen");
		((EditText) find.findViewById(R.id.edit_mobile)).setText("13800138000");
		find.findViewById(R.id.btn_reset_passwd).performClick();
		// The test polls until a password has been sent to this mobile, then types exactly that
		// value.
		App.waitFor("the texted password", () -> App.server().lastSmsPassword("13800138000") != null);
		EditText password = (EditText) find.findViewById(R.id.edit_passwd);
		shadowOf(find).setCurrentFocus(password);
		password.setText(App.server().lastSmsPassword("13800138000"));
		find.findViewById(R.id.btn_login).performClick();
		App.waitFor("the sign-in", find::isFinishing);
		// Success is judged by the signed-in user's mobile, the number the new password was sent
		// to.
		assertEquals("13800138000", User.currentUser().TelMobile);
	}

	/** An Alipay sign-in not yet bound is bound to an account by its password; that signs it in. */
	@Test
	public void alipaySignInBindsTheAccount() throws Exception {
		LoginActivity login = loginScreen();
		// The scripted auth result must be set before the tap, because the Alipay call returns it;
		// here it leads to the binding screen.
		AlixPayService.setAuthResult("resultStatus={9000};memo={};result={success=\"true\"&alipay_user_id=\"2088000000001234\"&auth_code=\"A1\"}");
		try {
			login.findViewById(R.id.btn_alipay_login).performClick();
			AlipayLoginBindActivity bind = App.next(login, "the Alipay binding");
			EditText password = (EditText) bind.findViewById(R.id.password);
			shadowOf(bind).setCurrentFocus(password);
			((EditText) bind.findViewById(R.id.user_name)).setText("jj0001");
			password.setText("jj123456");
			bind.findViewById(R.id.login).performClick();
			App.waitFor("the bound sign-in", bind::isFinishing);
			assertEquals("jj0001", User.currentUser().UserID);
		} finally {
			AlixPayService.setAuthResult(AlixPayService.CANCELLED);
		}
	}

	/** An Alipay sign-in not yet bound signs up a new account bound to it; that signs it in and closes the binding. */
	@Test
	public void alipaySignInSignsUpANewAccount() throws Exception {
		LoginActivity login = loginScreen();
		AlixPayService.setAuthResult("resultStatus={9000};memo={};result={success=\"true\"&alipay_user_id=\"2088000000005678\"&auth_code=\"A2\"}");
		try {
			login.findViewById(R.id.btn_alipay_login).performClick();
			AlipayLoginBindActivity bind = App.next(login, "the Alipay binding");
			bind.findViewById(R.id.register).performClick();
			// The request is captured before App.next so that its intent can be handed back to the
			// binding screen once the sign-up finishes.
			ShadowActivity.IntentForResult ask = shadowOf(bind).peekNextStartedActivityForResult();
			AlipaySignUpBindActivity signUp = App.next(bind, "the Alipay sign-up");
			((EditText) signUp.findViewById(R.id.edit_name)).setText("王芳");
			((EditText) signUp.findViewById(R.id.edit_mobile)).setText("13700137000");
			((EditText) signUp.findViewById(R.id.edit_id_number)).setText("11010519491231002X");
			signUp.findViewById(R.id.btn_register).performClick();
			App.waitFor("the sign-up", signUp::isFinishing);
			assertEquals("13700137000", User.currentUser().TelMobile);
			// Only when the sign-up's result is passed back does the binding screen act on it, and
			// the assert checks that it closed.
			shadowOf(bind).receiveResult(ask.intent, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
			assertTrue(bind.isFinishing());
		} finally {
			AlixPayService.setAuthResult(AlixPayService.CANCELLED);
		}
	}

	/** The Alipay sign-in that the person cancels signs nobody in and binds nothing. */
	@Test
	public void alipaySignInCancelled() throws Exception {
		LoginActivity login = loginScreen();
		// Requests are counted before the tap, so the wait below sees only the one this tap made.
		int before = AlixPayService.getRequests().size();
		login.findViewById(R.id.btn_alipay_login).performClick();
		App.waitFor("Alipay's answer", () -> AlixPayService.getRequests().size() > before);
		int[] turns = { 0 };
		// There is no single event to wait on, so ten turns of the wait give the cancelled answer
		// time to be handled.
		App.waitFor("the answer is handled", () -> ++turns[0] > 10);
		assertFalse(User.currentUser().isLoggedIn());
		// No screen was started, so no binding or sign-up was offered.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
