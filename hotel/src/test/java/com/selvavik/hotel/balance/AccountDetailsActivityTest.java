/*
 * Tests the bill list that is reached from the balance screen: paging through its "more" footer,
 * and narrowing it through the title's menu. openDetails goes through
 * MyBalanceActivityTest.openBalance, which starts the program and signs in, then taps the details
 * link and builds the screen it starts. Bills load in the background, so every check first waits
 * on waitForRows until the adapter holds the expected count.
 */
package com.selvavik.hotel.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountDetailsActivityTest {

	static AccountDetailsActivity openDetails() throws Exception {
		MyBalanceActivity balance = MyBalanceActivityTest.openBalance();
		balance.findViewById(R.id.tv_accountDetails).performClick();
		return MyBalanceActivityTest.next(balance, AccountDetailsActivity.class);
	}

	static void waitForRows(final AccountDetailsActivity details, final int rows) throws Exception {
		App.waitFor(rows + " bills listed", new Callable<Boolean>() {
			public Boolean call() {
				// Counts only the adapter's bill rows. The "more" footer sits in the ListView's
				// wrapping adapter, not here.
				return details.adapter.getCount() == rows;
			}
		});
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The user's 17 bills, newest first: 15 on the first page, the rest behind "more". */
	@Test
	public void pagesThroughTheBills() throws Exception {
		AccountDetailsActivity details = openDetails();
		waitForRows(details, 15);
		ListView list = details.list_view.getRefreshableView();
		assertEquals(1, list.getFooterViewsCount());
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// The wrapping adapter counts headers, rows and footer, so its last position is the
		// footer.
		View more = rows.getView(rows.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.getVisibility());

		more.findViewById(R.id.moreOrder).performClick();
		// 15 rows from the first page plus the 2 left on the next makes 17. With nothing more to
		// load, the footer is removed.
		waitForRows(details, 17);
		assertEquals(0, list.getFooterViewsCount());
		View newest = details.adapter.getView(0, null, list);
		// The newest bill is row 0, the +750 top-up, and the oldest is row 16, at +500.
		assertEquals("+750元", text(newest, R.id.money_tv));
		assertEquals("账户充值", text(newest, R.id.trade_tv));
		assertEquals("-458元", text(details.adapter.getView(1, null, list), R.id.money_tv));
		assertEquals("+500元", text(details.adapter.getView(16, null, list), R.id.money_tv));
	}

	/** The title's menu narrows the list to the money paid out, on one page. */
	@Test
	public void titleMenuListsOnlyPayments() throws Exception {
		AccountDetailsActivity details = openDetails();
		waitForRows(details, 15);
		details.findViewById(R.id.titlebar).performClick();
		assertTrue(details.pop.isShowing());
		details.pop.getContentView().findViewById(R.id.pop_tvbt_out).performClick();
		// The 8 payments fit on one page, so no footer is added.
		waitForRows(details, 8);

		ListView list = details.list_view.getRefreshableView();
		assertEquals(0, list.getFooterViewsCount());
		for (int i = 0; i < 8; i++) {
			String money = text(details.adapter.getView(i, null, list), R.id.money_tv);
			// The amount is passed as the message, so a failure shows which row was not a payment.
			assertTrue(money, money.startsWith("-"));
		}
		assertEquals("支出", ((TextView) details.findViewById(R.id.center_tv)).getText().toString());
	}
}
