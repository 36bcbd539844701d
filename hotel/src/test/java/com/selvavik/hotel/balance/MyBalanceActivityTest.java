/*
 * Holds helpers that the bill tests also use. walletItem finds the "me" tab's wallet row, next
 * waits for the started screen and builds it, and openBalance chains the program start, a tap on
 * the wallet, the sign-in and the balance screen. The two tests then check the balance text and
 * the help overlay.
 */
package com.selvavik.hotel.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.UserCenterItem;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyBalanceActivityTest {

	/** The "me" tab's wallet row. */
	public static View walletItem(MainActivity main) throws Exception {
		main.findViewById(R.id.usercenter_rb).performClick();
		final ViewGroup items = (ViewGroup) main.findViewById(R.id.itemviewgroup);
		// The tab fills its rows in the background, so the loop below waits for at least one.
		App.waitFor("the me tab's items", new Callable<Boolean>() {
			public Boolean call() {
				return items.getChildCount() > 0;
			}
		});
		for (int i = 0; i < items.getChildCount(); i++) {
			Object tag = items.getChildAt(i).getTag();
			// The row is found by its tag's type, not its position, so a change in row order does
			// not break it.
			if (tag instanceof UserCenterItem && "wallet".equals(((UserCenterItem) tag).getType())) {
				return items.getChildAt(i);
			}
		}
		throw new AssertionError("no wallet row");
	}

	/** Waits until the activity starts the screen, and opens it. */
	public static <T extends Activity> T next(final Activity from, Class<T> screen) throws Exception {
		final Intent[] intent = new Intent[1];
		App.waitFor("the next screen", new Callable<Boolean>() {
			public Boolean call() {
				// Takes the first intent started, so the check below fails if some other screen
				// was started first.
				intent[0] = shadowOf(from).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent[0]).setup().get();
	}

	/** From the start: the wallet row asks a signed-out user to sign in, then opens the balance. */
	static MyBalanceActivity openBalance() throws Exception {
		MainActivity main = App.start();
		walletItem(main).performClick();
		PhoneLoginCommitActivity login = next(main, PhoneLoginCommitActivity.class);
		((TextView) login.findViewById(R.id.username_tv)).setText("13800138000");
		((TextView) login.findViewById(R.id.password_tv)).setText("abc123");
		login.findViewById(R.id.login_tv).performClick();
		// After sign-in the balance screen is started by the main screen, so the main screen's
		// intents are the ones read here.
		return next(main, MyBalanceActivity.class);
	}

	/** The balance shown is what the user's bills on the server add up to. */
	@Test
	public void showsTheSumOfTheBills() throws Exception {
		final MyBalanceActivity balance = openBalance();
		final TextView money = (TextView) balance.findViewById(R.id.money_tv);
		App.waitFor("the balance", new Callable<Boolean>() {
			public Boolean call() {
				return money.getText().length() > 0;
			}
		});
		// The amount is shown with a ¥ sign and two decimals.
		assertEquals("¥1000.00", money.getText().toString());
	}

	/** The title bar's "余额说明" loads the server's help text into the overlay and shows it. */
	@Test
	public void helpShowsTheServersNotice() throws Exception {
		MyBalanceActivity balance = openBalance();
		TextView help = (TextView) balance.findViewById(R.id.right_tv);
		assertEquals("余额说明", help.getText().toString());
		help.performClick();
		final View overlay = balance.findViewById(R.id.ll_help);
		App.waitFor("the help overlay", new Callable<Boolean>() {
			public Boolean call() {
				return overlay.getVisibility() == View.VISIBLE;
			}
		});
		String text = ((TextView) balance.findViewById(R.id.tv_helpContent)).getText().toString();
		assertTrue(text, text.startsWith("1. 余额可用于支付在线预订的订单"));

		balance.findViewById(R.id.ivbt_help_close).performClick();
		// Closing hides the overlay as INVISIBLE, not GONE, which is the state checked here.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}
}
