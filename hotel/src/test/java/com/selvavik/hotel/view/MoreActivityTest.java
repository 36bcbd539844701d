package com.selvavik.hotel.view;

import static org.junit.Assert.assertTrue;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.UserCenterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	/**
	 * The me tab's "more" row opens the server's list of rows; a tap on the version asks the
	 * server for an update, and with no newer version says so.
	 */
	@Test
	public void moreShowsTheServersRowsAndChecksForAnUpdate() throws Exception {
		MainActivity main = App.start();
		UserCenterActivity me = UserCenterTest.meTab(main);
		for (UserCenterItem item : me.userCenterResult.getItems()) {
			if ("other".equals(item.getType())) {
				me.itemviewgroup.findViewWithTag(item).performClick();
			}
		}
		final MoreActivity more = UserCenterTest.next(main, MoreActivity.class);
		App.waitFor("the rows", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(more).contains("意见反馈");
			}
		});
		assertTrue(App.screenText(more).contains("推荐给好友"));
		assertTrue(App.screenText(more).contains("优惠活动"));

		more.findViewById(R.id.app_version).performClick();
		App.waitFor("the answer of the update check", new Callable<Boolean>() {
			public Boolean call() {
				return PhoneLoginCommitActivityTest.toast().equals("已是最新版本");
			}
		});
	}
}
