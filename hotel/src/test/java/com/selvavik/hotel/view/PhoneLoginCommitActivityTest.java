package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.alipay.android.app.AlixPayService;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.widget.CustomAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
	 * with its message, and the screen stays for another try, which signs in.
	 */
	@Test
	public void emptyPhoneAndWrongPasswordAreRefused() throws Exception {
		final PhoneLoginCommitActivity login = loginScreen();
		UserCenterTest.signIn(login, "", "abc123");
		assertEquals("请输入用户名", toast());

		UserCenterTest.signIn(login, "13800138000", "wrong1");
		App.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return toast().equals("用户名或密码错误");
			}
		});
		assertNull(alert());
		assertFalse(Constants.haveAccount());
		assertFalse(login.isFinishing());

		UserCenterTest.signIn(login, "13800138000", "abc123");
		App.waitFor("the second try", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() && Constants.haveAccount();
			}
		});
	}

	/**
	 * A company account is refused on the person tab and signs in on the company tab; the me
	 * tab then shows it as a company with its card number.
	 */
	@Test
	public void companyAccountSignsInOnTheCompanyTab() throws Exception {
		MainActivity main = App.start();
		final UserCenterActivity me = UserCenterTest.meTab(main);
		me.login_view.performClick();
		final PhoneLoginCommitActivity login = UserCenterTest.next(main, PhoneLoginCommitActivity.class);
		UserCenterTest.signIn(login, "13900139000", "corp888");
		App.waitFor("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return toast().equals("企业账号请使用企业登录");
			}
		});

		login.login_enterprisell.performClick();
		UserCenterTest.signIn(login, "13900139000", "corp888");
		App.waitFor("the me tab shows the company", new Callable<Boolean>() {
			public Boolean call() {
				return "远航贸易有限公司".equals(me.name_tv.getText().toString());
			}
		});
		assertEquals("企业用户", me.userrank_tv.getText().toString());
		assertEquals("E900200001", me.enterpriserank_num.getText().toString());
	}

	/**
	 * With Alipay installed, an Alipay user not bound yet is asked to sign in; the password
	 * sign-in that follows binds them, and from then on Alipay alone signs them in.
	 */
	@Test
	public void alipaySignInAfterBinding() throws Exception {
		PhoneLoginCommitActivity login = loginScreen();
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(login.getPackageManager()).installPackage(alipay);
		AlixPayService.setAuthResult("resultStatus={9000};memo={};result={success=\"true\"&auth_code=\"A1\""
				+ "&alipay_open_id=\"2088" + System.nanoTime() + "\"}");
		try {
			login.iv_login_aliapy.performClick();
			App.waitFor("not bound yet", new Callable<Boolean>() {
				public Boolean call() {
					return toast().equals("该支付宝尚未绑定，请登陆或者绑定");
				}
			});
			UserCenterTest.signIn(login, "13800138000", "abc123");
			App.waitFor("the password sign-in", new Callable<Boolean>() {
				public Boolean call() {
					return Constants.haveAccount();
				}
			});

			final String passwordToken = Constants.TOKEN;
			final PhoneLoginCommitActivity again = Robolectric.buildActivity(PhoneLoginCommitActivity.class).setup().get();
			again.iv_login_aliapy.performClick();
			App.waitFor("the Alipay sign-in", new Callable<Boolean>() {
				public Boolean call() {
					return again.isFinishing() && Constants.haveAccount() && !Constants.TOKEN.equals(passwordToken);
				}
			});
		} finally {
			AlixPayService.setAuthResult(AlixPayService.CANCELLED);
		}
	}
}
