package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.widget.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginCommitActivityTest {

	/** The text of the last toast (MyToast draws it in its own view), or "". */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? ""
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** The last CustomAlertDialog shown, or null. */
	static CustomAlertDialog alert() {
		CustomAlertDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomAlertDialog) {
				last = (CustomAlertDialog) d;
			}
		}
		return last;
	}

	/** The sign-in screen, reached from the me tab's header. */
	static PhoneLoginCommitActivity loginScreen() throws Exception {
		MainActivity main = App.start();
		UserCenterTest.meTab(main).login_view.performClick();
		return UserCenterTest.next(main, PhoneLoginCommitActivity.class);
	}

	/**
	 * An empty phone is stopped by the screen itself; a wrong password is refused by the server
	 * (stat 12), which the screen shows as a failed sign-in, and the user stays signed out.
	 */
	@Test
	public void emptyPhoneAndWrongPasswordAreRefused() throws Exception {
		final PhoneLoginCommitActivity login = loginScreen();
		UserCenterTest.signIn(login, "", "abc123");
		assertEquals("请输入用户名", toast());

		UserCenterTest.signIn(login, "13800138000", "wrong1");
		App.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return alert() != null;
			}
		});
		Dialog dialog = alert();
		assertTrue(dialog.isShowing());
		assertEquals("登录信息失效，请重新登录~",
				((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
		assertFalse(Constants.haveAccount());
		assertFalse(login.isFinishing());
	}
}
