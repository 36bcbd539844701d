/*
 * Tests the hidden host switch. A keyword typed into the city list's search box raises an
 * AlertDialog; the address of a second stub server is typed into it, and Constants.HOST then holds
 * that address. After the switch, the "me" tab's banner opens a page of that server. find walks
 * the dialog's view tree to reach its input field and button, and the second server is stopped
 * after the test.
 */
package com.selvavik.hotel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.selvavik.hotel.App;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.view.CityListActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.HotelServer;

@RunWith(RobolectricTestRunner.class)
public class GreedIsGoodTest {

	/**
	 * The second server this test starts. It stays null if the test fails before starting it,
	 * which is why the cleanup checks it.
	 */
	private HotelServer other;

	@After
	public void backToTheServer() {
		App.server();
		if (other != null) {
			other.stop();
		}
	}

	/** The first view of the class under the root, or null. */
	private static <T extends View> T find(View view, Class<T> cls) {
		// Depth-first in layout order: the root itself is checked first, then each child subtree
		// in turn. The first match is returned, for example the first Button anywhere under the
		// dialog's decor view.
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The other secret word opens the host switch: the program then talks to the server typed in. */
	@Test
	public void theHostSwitchGoesToTheServerTypedIn() throws Exception {
		MainActivity main = App.start();
		main.findViewById(R.id.city_view).performClick();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) cities.findViewById(R.id.searchBox)).setText("@kjjd");

		// The dialog appears as soon as the keyword is set, so it is read straight away without a
		// wait.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		other = HotelServer.start(0);
		View content = dialog.getWindow().getDecorView();
		find(content, AutoCompleteTextView.class).setText(other.url());
		find(content, Button.class).performClick();

		// The typed address is taken exactly as given, with nothing added or trimmed.
		assertEquals(other.url(), Constants.HOST);

		// The "me" tab now comes from the other server: its banner opens that server's page.
		main.findViewById(R.id.usercenter_rb).performClick();
		final MainActivity screen = main;
		final String page = other.url() + "/web/promotion";
		App.waitFor("the other server's banner", new Callable<Boolean>() {
			public Boolean call() {
				View banner = screen.findViewById(R.id.fragmentgp4).findViewById(R.id.banner_view);
				// A banner that has no click listener yet is not ready. The condition returns
				// false instead of clicking a view that does nothing.
				if (banner == null || !banner.hasOnClickListeners()) {
					return false;
				}
				// Each check clicks the banner and reads the next started activity. It passes only
				// when that activity's url extra is the other server's promotion page.
				banner.performClick();
				Intent next = shadowOf(screen).getNextStartedActivity();
				return next != null && page.equals(next.getStringExtra("url"));
			}
		});
	}
}
