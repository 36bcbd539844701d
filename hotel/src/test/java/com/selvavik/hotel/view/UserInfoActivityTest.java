package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garmevex.jjzx.activity.wxapi.WXEntryActivity;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.WrongPWDException;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Preferences;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	/** The profile of the signed-in user, opened from the me tab's name. */
	static UserInfoActivity profile(MainActivity main, String phone, String password) throws Exception {
		UserCenterActivity me = UserCenterTest.signedIn(main, phone, password);
		me.name_tv.performClick();
		return UserCenterTest.next(main, UserInfoActivity.class);
	}

	/** Taps commit and waits until the server has taken the change and the screen has closed. */
	private static void commit(final UserInfoActivity info, String what) throws Exception {
		info.txt_user_commit.performClick();
		App.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
	}

	/** A member gives a new name and their ID card; the server keeps both. */
	@Test
	public void changeNameAndIdCard() throws Exception {
		MainActivity main = App.start();
		UserInfoActivity info = profile(main, UserCenterTest.newUser("赵强", "pass123"), "pass123");
		assertEquals("赵强", info.txt_user_name.getText().toString());

		info.txt_user_name.setText("赵小强");
		info.txt_user_idcard.setText("11010119900101123X");
		commit(info, "the change");

		User user = InmallProtocol.userInfo();
		assertEquals("赵小强", user.getName());
		assertEquals("11010119900101123X", user.getIdcard());
	}

	/** With the ID card on record, a new name is saved and the saved ID card stays the member's. */
	@Test
	public void changeNameKeepsTheIdCard() throws Exception {
		MainActivity main = App.start();
		UserCenterActivity me = UserCenterTest.signedIn(main, UserCenterTest.newUser("钱进", "pass123"), "pass123");
		me.name_tv.performClick();
		UserInfoActivity first = UserCenterTest.next(main, UserInfoActivity.class);
		first.txt_user_idcard.setText("11010119900101123X");
		commit(first, "the ID card");

		me.name_tv.performClick();
		UserInfoActivity info = UserCenterTest.next(main, UserInfoActivity.class);
		info.txt_user_name.setText("钱小进");
		commit(info, "the change");
		assertEquals("钱小进", Preferences.getUser().getName());
		assertEquals("11010119900101123X", Preferences.getUser().getIdcard());
	}

	/** Signing out ends the session on the server and takes the phone back to the main screen. */
	@Test
	public void logoutEndsTheSession() throws Exception {
		MainActivity main = App.start();
		final UserInfoActivity info = profile(main, "13800138000", "abc123");
		String token = Constants.TOKEN;

		ArrayList<View> found = new ArrayList<View>();
		info.userinfo_title.findViewsWithText(found, "退出", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		PhoneLoginCommitActivityTest.alert().findViewById(R.id.positive_btn).performClick();
		App.waitFor("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		});
		assertEquals(MainActivity.class.getName(),
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertFalse(Constants.haveAccount());

		Constants.TOKEN = token;
		try {
			InmallProtocol.userInfo();
			fail("the ended session still answers");
		} catch (WrongPWDException e) {
			assertEquals(13, e.status);
		}
	}

	/**
	 * WeChat answers an authorization through the app's callback (the applicationId's
	 * wxapi.WXEntryActivity); the open profile binds the code on the server and reloads itself.
	 */
	@Test
	public void weixinCodeReachesTheProfile() throws Exception {
		MainActivity main = App.start();
		final UserInfoActivity info = profile(main, "13800138000", "abc123");
		info.txt_user_name.setText("未保存");

		SendAuth.Resp answer = new SendAuth.Resp();
		answer.errCode = BaseResp.ErrCode.ERR_OK;
		answer.code = "wx-code-1";
		Bundle extras = new Bundle();
		answer.toBundle(extras);
		Robolectric.buildActivity(WXEntryActivity.class,
				new Intent(info, WXEntryActivity.class).putExtras(extras)).setup();
		App.waitFor("the profile reloads", new Callable<Boolean>() {
			public Boolean call() {
				return "张伟".equals(info.txt_user_name.getText().toString());
			}
		});
	}
}
