/*
 * Drives a password change through the screens. It signs in and opens the "my" tab, then submits
 * the change with a wrong old password and waits for the refusal toast. It then retypes only the
 * old password and submits again; the two new-password fields keep their values between the
 * submits. Once the screen finishes, it logs out and signs in with the new password, which shows
 * the server kept the change.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {

	/** The "my" tab changes the password: a wrong old one is refused, then the new one signs in. */
	@Test
	public void changedPasswordSignsIn() throws Exception {
		MainActivity main = Main.myTab("jj0001", "jj123456");
		main.findViewById(R.id.btn_modify_password).performClick();
		ModifyPasswordActivity modify = App.next(main, "the password screen");
		EditText old = (EditText) modify.findViewById(R.id.old_password);
		shadowOf(modify).setCurrentFocus(old);
		old.setText("nope123");
		((EditText) modify.findViewById(R.id.password1)).setText("newpass1");
		((EditText) modify.findViewById(R.id.password2)).setText("newpass1");
		modify.findViewById(R.id.btn_modify_password).performClick();
		App.waitFor("the refusal", () -> "旧密码不正确！".equals(ShadowToast.getTextOfLatestToast()));

		old.setText("jj123456");
		modify.findViewById(R.id.btn_modify_password).performClick();
		App.waitFor("the change", modify::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());

		// On the signed-in "my" tab, btn_right logs out, which brings back the btn_login button
		// clicked next.
		main.findViewById(R.id.btn_right).performClick();
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = App.next(main, "the login screen");
		Main.signIn(login, "jj0001", "newpass1");
		App.waitFor("the sign-in with the new password", login::isFinishing);
	}
}
