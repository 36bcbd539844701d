/*
 * Robolectric tests for the order list reached from the user centre. Each test signs in and books
 * one night from tomorrow through OrderDetailActivityTest.book. It then builds OrderListActivity,
 * waits until the booked status text appears, and only then inspects the rows of the list.
 */
package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

	/** "My orders" of the user centre lists the signed-in user's orders, the newest on top. */
	@Test
	public void myOrdersListsTheServersOrders() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		// The inner id is kept to compare with the top row, which holds the newest order.
		final String innerId = OrderDetailActivityTest.book(LocalDate.now().plusDays(1), 1);
		final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
				new Intent(main, OrderListActivity.class)).setup().get();
		App.waitFor("the new order on top", new Callable<Boolean>() {
			public Boolean call() {
				// The booked status shows only once the server's orders have loaded into the list.
				return App.screenText(list).contains("预订成功");
			}
		});
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.orderList_lv)).getRefreshableView();
		// Newest first means position 0 must hold this test's booking.
		assertEquals(innerId, ((Order) rows.getAdapter().getItem(0)).getOrderId());
	}

	/** A tap on the loading row at the end of the list opens nothing, and the list stays. */
	@Test
	public void aTapOnTheLoadingRowOpensNothing() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		OrderDetailActivityTest.book(LocalDate.now().plusDays(1), 1);
		final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
				new Intent(main, OrderListActivity.class)).setup().get();
		App.waitFor("the orders", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(list).contains("预订成功");
			}
		});
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.orderList_lv)).getRefreshableView();
		// The last position is the loading row, which holds no order.
		int last = rows.getCount() - 1;
		// Nothing may start and the list must stay open, even though the click reaches the item
		// listener.
		rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(list.isFinishing());
	}
}
