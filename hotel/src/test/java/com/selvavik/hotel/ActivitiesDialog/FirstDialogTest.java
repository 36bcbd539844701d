package com.selvavik.hotel.ActivitiesDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.MViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FirstDialogTest {

	/**
	 * A member who has not booked yet starts the program: the search tab pops up the server's
	 * first-order promotion with its picture, and tapping the picture opens its page.
	 */
	@Test
	public void thePromotionPopupOpensItsPage() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// Signed in on an earlier run of this version.
		App.server();
		UserAuthResult auth = InmallProtocol.authPhone("13900139000", "corp888", 1, "", "");
		Preferences.saveString(app, "token", auth.getToken());
		Preferences.saveString(app, "lastversion", "4.0.0");
		App.start();

		final Intent[] popup = new Intent[1];
		App.waitFor("the promotion popup", new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && FirstDialog.class.getName().equals(next.getComponent().getClassName())) {
					popup[0] = next;
				}
				return popup[0] != null;
			}
		});
		FirstDialog dialog = Robolectric.buildActivity(FirstDialog.class, popup[0]).setup().get();
		MViewPager pager = (MViewPager) dialog.findViewById(R.id.mViewPager);
		assertEquals(1, pager.getAdapter().getCount());
		ViewGroup page = (ViewGroup) pager.getChildAt(0);
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());

		page.getChildAt(0).performClick();
		Intent web = shadowOf(dialog).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(App.server().url() + "/web/promotion", web.getStringExtra("url"));
	}
}
