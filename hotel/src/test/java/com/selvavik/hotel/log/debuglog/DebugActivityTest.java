package com.selvavik.hotel.log.debuglog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.view.CityListActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.MoreActivity;
import com.selvavik.hotel.view.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

	@After
	public void debugOff() {
		Constants.DEBUG = false;
	}

	/** The view that shows the text under the root, or null. */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the clickable view that shows the text, once it shows, and returns the screen it starts. */
	static <T extends Activity> T open(final Activity from, final View root, final String text, Class<T> next)
			throws Exception {
		App.waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return find(root, text) != null;
			}
		});
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/**
	 * The secret word in the city search turns debugging on; the "more" screen then offers the
	 * debug screen, whose network log lists the program's requests and shows them.
	 */
	@Test
	public void theDebugScreenShowsTheNetworkLog() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.city_view).performClick();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) cities.findViewById(R.id.searchBox)).setText("@greedisgood");
		assertTrue(Constants.DEBUG);

		main.findViewById(R.id.usercenter_rb).performClick();
		MoreActivity more = open(main, main.findViewById(R.id.fragmentgp4), "更多", MoreActivity.class);
		DebugActivity debug = open(more, more.getWindow().getDecorView(), "调试", DebugActivity.class);
		LogActivity log = open(debug, debug.getWindow().getDecorView(), "查看网络日志", LogActivity.class);

		ListView entries = (ListView) log.findViewById(R.id.loglist);
		boolean about = false;
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			about |= String.valueOf(entries.getAdapter().getItem(i)).contains("/userhome/v1/userabout");
		}
		assertTrue(about);
		String first = String.valueOf(entries.getAdapter().getItem(0)).substring(0, 40);
		assertTrue(App.screenText(log).contains(first));
	}

	/** The lines of one logged request. */
	static String[] request(int i) {
		StringBuilder hids = new StringBuilder();
		for (int h = 0; h < 40; h++) {
			hids.append(",").append(1010001 + h);
		}
		return new String[] {"[2015-06-01 10:00:00] /hotel/v1/search?n=" + i,
				"params:[city=%E5%8C%97%E4%BA%AC%E5%B8%82&in=2015-06-01&out=2015-06-02&hids=" + hids + "]",
				"请求结果:{\"stat\":1,\"msg\":\"\",\"hotels\":[" + hids.substring(1) + "]}"};
	}

	/** The request as the network log's list shows it: its lines joined. */
	static String entry(int i) {
		return TextUtils.join("", request(i));
	}

	/**
	 * A network log of more than two pages: the next page goes on at the request after the last
	 * one shown, and the previous page shows the page before again.
	 */
	@Test
	public void theNetworkLogPagesForwardAndBack() throws Exception {
		Field source = LogSourceFactory.class.getDeclaredField("netLogSource");
		source.setAccessible(true);
		source.set(null, null);
		try {
			for (int i = 0; i < 5000; i++) {
				LogSourceFactory.createNetLogSource().writeLog(TextUtils.join("\n", request(i)));
			}
			LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
			ListView entries = (ListView) log.findViewById(R.id.loglist);
			assertEquals(entry(0), entries.getAdapter().getItem(0));
			int next = entries.getAdapter().getCount();

			log.findViewById(R.id.nextpage).performClick();
			assertEquals(entry(next), entries.getAdapter().getItem(0));
			int second = entries.getAdapter().getCount();
			log.findViewById(R.id.nextpage).performClick();
			assertEquals(entry(next + second), entries.getAdapter().getItem(0));

			log.findViewById(R.id.lastpage).performClick();
			assertEquals(entry(next), entries.getAdapter().getItem(0));
			assertEquals(second, entries.getAdapter().getCount());
		} finally {
			// The next test's log starts in its own files.
			source.set(null, null);
		}
	}
}
