package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.CityDbUtils;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.utility.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * From the launcher to the search tab: the splash screen keeps the device's token and the
	 * server's cities, and the search tab shows where the phone is, the dates and the search.
	 */
	@Test
	public void startShowsTheSearchTab() throws Exception {
		final MainActivity main = App.start();

		assertTrue(Preferences.getString(main, "token", "").startsWith("device"));
		assertNotNull(CityDbUtils.findOneByName(main, "北京"));

		final TextView city = (TextView) main.findViewById(R.id.city_tv);
		App.waitFor("the city of the fix", new Callable<Boolean>() {
			public Boolean call() {
				return city.getText().toString().startsWith("北京");
			}
		});
		assertTrue(((TextView) main.findViewById(R.id.begintime_tv)).getText().length() > 0);
		assertTrue(((TextView) main.findViewById(R.id.endtime_tv)).getText().length() > 0);
		assertEquals("搜索", ((TextView) main.findViewById(R.id.search_btn)).getText().toString());
	}

	/** Leaving a screen for a second, as a switch of screens may take, doesn't locate the phone anew. */
	@Test
	public void aShortLeaveKeepsTheFix() throws Exception {
		App.start();
		final Field task = LocationProviderProxy.class.getDeclaredField("mAnimateTask");
		task.setAccessible(true);
		final LocationProviderProxy proxy = InnmallApp.getInstance().locationProvider;
		App.waitFor("the first fix", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((BaseTask<?>) task.get(proxy)).getStatus() == BaseTask.STATUS_FINISHED;
			}
		});
		Object first = task.get(proxy);
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		more.pause();
		Thread.sleep(1000);
		more.resume();
		assertSame(first, task.get(proxy));
	}
}
