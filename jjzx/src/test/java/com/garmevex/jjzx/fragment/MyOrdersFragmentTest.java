/*
 * Tests the orders tab's list. The first test deletes an order with a long press and, after
 * leaving and reopening the tab, checks that only that order is gone. The second books an order
 * after the list has loaded, pulls the list down, and expects exactly one more row. The third
 * signs in through the company login and checks that the first page holds ten orders, then scrolls
 * to the end and expects the next page's order. orderRow waits for the list to fill and gives a
 * position that counts header rows.
 */
package com.garmevex.jjzx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.activity.EnterpriseLoginActivity;
import com.garmevex.jjzx.activity.HotelBookingActicity;
import com.garmevex.jjzx.activity.LoginActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.domain.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersFragmentTest {

	/** A long press deletes a finished order; the orders tab, opened again, no longer lists it. */
	@Test
	public void longPressDeletesTheOrder() throws Exception {
		MainActivity main = Main.myTab("jj0001", "jj123456");
		Main.tab(main, 1);
		// This is the list position including headers, which the long click below takes as both
		// position and id.
		int row = orderRow(main, "JJ1508050002");
		ListView list = (ListView) main.findViewById(R.id.order_list);
		// The long-click listener is called directly; getChildAt(row) assumes the row is on
		// screen.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor("the delete", () -> "订单删除成功".equals(ShadowToast.getTextOfLatestToast()));

		// Leaving the tab and coming back shows the list again, and orderRow waits for it to fill
		// before searching.
		Main.tab(main, 0);
		Main.tab(main, 1);
		assertEquals(-1, orderRow(main, "JJ1508050002"));
		assertTrue(orderRow(main, "JJ1507200001") >= 0);
	}

	/** Pulling the orders list down fetches it again: an order booked meanwhile shows. */
	@Test
	public void pullToRefreshShowsANewOrder() throws Exception {
		MainActivity main = Main.start().get();
		// The booking screen is ready before the orders show, but the order is submitted only
		// after the count is taken, so the refresh must add exactly one row.
		HotelBookingActicity booking = Main.bookingScreen(main);
		Main.tab(main, 1);
		// Used only to wait until the orders show before counting them.
		orderRow(main, "JJ1507200001");
		ListView list = (ListView) main.findViewById(R.id.order_list);
		int before = list.getCount();
		Main.submit(booking);

		long t = SystemClock.uptimeMillis();
		// A press at y 10, moves in 60-pixel steps down to 600, then a release: a downward drag
		// from the top of the list.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 60) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		App.waitFor("the new order", () -> list.getCount() == before + 1);
	}

	/** The orders tab shows the first page of ten; scrolled to its end, it shows the next page's order. */
	@Test
	public void endOfTheListLoadsTheNextPage() throws Exception {
		MainActivity main = Main.start().get();
		Main.tab(main, 3);
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = App.next(main, "the login screen");
		login.findViewById(R.id.enterprise_login_btn).performClick();
		EnterpriseLoginActivity company = App.next(login, "the company sign-in");
		EditText password = (EditText) company.findViewById(R.id.edit_passwd);
		shadowOf(company).setCurrentFocus(password);
		((EditText) company.findViewById(R.id.edit_name)).setText("garmevex");
		password.setText("corp8888");
		company.findViewById(R.id.btn_login).performClick();
		App.waitFor("the company sign-in", company::isFinishing);
		Main.tab(main, 1);
		orderRow(main, "JJ1506220013");
		ListView list = (ListView) main.findViewById(R.id.order_list);
		// Headers and footers are taken out of the adapter's count, so this counts only the first
		// page's ten orders.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals(-1, orderRow(main, "JJ1506120003"));

		// Selecting the second-to-last position scrolls the list to its end, which is what the
		// test expects to load the next page.
		list.setSelection(list.getCount() - 2);
		// The next page's order must land at position 11, right after the first page's rows.
		App.waitFor("the next page", () -> orderRow(main, "JJ1506120003") == 11);
	}

	/** The row of the order on the orders tab once its list shows, or -1. */
	private static int orderRow(MainActivity main, String resvId) throws Exception {
		// The list must hold a row beyond its headers and footers. If the list has no orders, this
		// condition never becomes true.
		App.waitFor("the orders", () -> {
			ListView list = (ListView) main.findViewById(R.id.order_list);
			return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		});
		ListView list = (ListView) main.findViewById(R.id.order_list);
		// Returns the first position holding an Order with this id; other items, such as header
		// rows, are passed over.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Order && resvId.equals(((Order) item).ResvId)) {
				return i;
			}
		}
		return -1;
	}
}
