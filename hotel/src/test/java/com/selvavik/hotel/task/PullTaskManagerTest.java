package com.selvavik.hotel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.selvavik.hotel.App;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.InnTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PullTaskManagerTest {

	/** A new process: the poll of an earlier test stops and the notices start empty. */
	@Before
	public void newProcess() throws Exception {
		Field f = PullTaskManager.class.getDeclaredField("mPullTaskManager");
		f.setAccessible(true);
		PullTaskManager old = (PullTaskManager) f.get(null);
		if (old != null) {
			old.runing.set(false);
		}
		f.set(null, null);
	}

	/** The badge a tab draws, or null. */
	private static Object badge(View tab) throws Exception {
		Field f = InnTextView.class.getDeclaredField("mAngleOption");
		f.setAccessible(true);
		return f.get(tab);
	}

	/**
	 * While the program is in front the notices are polled: the server's running promotions put a
	 * badge on the promotions tab, and opening the tab takes it away.
	 */
	@Test
	public void aNoticeFromThePullListShowsItsBadge() throws Exception {
		MainActivity main = App.start();
		final View promotions = main.findViewById(R.id.promotion_rb);
		App.waitFor("the promotions badge", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return badge(promotions) != null;
			}
		});
		assertEquals(3, PullTaskManager.getInstance().getNotice("activity").getCount());

		promotions.performClick();
		assertNull(PullTaskManager.getInstance().getNotice("activity"));
		assertNull(badge(promotions));
	}
}
