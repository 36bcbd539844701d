/*
 * Opens the bill list, waits until its first rows are on screen, taps the second child view, and
 * reads the detail screen through App.screenText.
 */
package com.selvavik.hotel.balance;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.selvavik.hotel.App;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingDetailsActivityTest {

	/** Tapping a bill in the list shows its amount, what it was for, its time and its order. */
	@Test
	public void showsTheTappedBill() throws Exception {
		AccountDetailsActivity details = AccountDetailsActivityTest.openDetails();
		AccountDetailsActivityTest.waitForRows(details, 15);
		final ListView list = details.list_view.getRefreshableView();
		list.setSelection(0);
		App.waitFor("the first rows shown", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until there are at least two child views and the first visible position is
				// 0, so getChildAt(1) exists.
				return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1;
			}
		});
		list.getChildAt(1).performClick();
		BillingDetailsActivity bill = MyBalanceActivityTest.next(details, BillingDetailsActivity.class);

		String screen = App.screenText(bill);
		// screenText ends every text with a newline, so each check matches a whole shown line.
		assertTrue(screen, screen.contains("- 458元\n"));
		assertTrue(screen, screen.contains("锦江之星(上海人民广场店) 房费\n"));
		assertTrue(screen, screen.contains("2015-06-01 10:25\n"));
		assertTrue(screen, screen.contains("JJ20150601019\n"));
	}
}
