/*
 * Robolectric tests for the orders tab of the main screen. Each test signs in and books through
 * OrderDetailActivityTest.book, and one test also cancels its booking through the protocol. The
 * test then switches to the tab and waits for the adapter to hold more than one item. It checks
 * the rows by the screen text and the adapter items, and it checks deletions on the server with
 * orderDetail.
 */
package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderListFragmentTest {

	/**
	 * A signed-in user's orders tab lists the server's orders, newest first: a new booking on top
	 * with its total and status, the stay of June 2015 further down.
	 */
	@Test
	public void ordersTabListsTheServersOrders() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final String innerId = OrderDetailActivityTest.book(LocalDate.now().plusDays(1), 1);
		// The booked order is read back from the server, so the expected total comes from there.
		Order booked = InmallProtocol.orderDetail(innerId);

		main.findViewById(R.id.orderlist_rb).performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.orderList_lv)).getRefreshableView();
		App.waitFor("the orders are listed", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null right after the tab switch. Requiring more than
				// one item waits for the older orders as well as the new one.
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		// The split assumes App.screenText joins texts with a newline, two spaces and a bar.
		// Indexes 1, 2 and 6 then pick the top order's hotel name, status and total, and the list
		// uses the fullwidth yuan sign.
		String[] rows = App.screenText(main).split("\\n {2}\\| ");
		assertEquals("锦江之星(上海人民广场店)", rows[1]);
		assertEquals("预订成功", rows[2]);
		assertEquals("￥" + booked.getTotalPrice(), rows[6]);
		// Every item is checked, because the seed order's position shifts as bookings accumulate.
		// The instanceof guard skips items that are not orders, and the |= keeps one match once it
		// is found.
		boolean seed = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			seed |= o instanceof Order && "900".equals(((Order) o).getOrderId())
					&& "已离店".equals(((Order) o).getStatusDesc());
		}
		assertTrue("the stay of June 2015", seed);
	}

	/** A long press on a cancelled order offers to delete it; deleted, it leaves the tab and the server. */
	@Test
	public void longPressDeletesACancelledOrder() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final String innerId = OrderDetailActivityTest.book(LocalDate.now().plusDays(1), 1);
		Order booked = new Order();
		booked.setOrderId(innerId);
		// Cancelling through the protocol first makes the row one that offers delete.
		assertEquals(1, InmallProtocol.orderCancel(booked).getStat());

		main.findViewById(R.id.orderlist_rb).performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.orderList_lv)).getRefreshableView();
		// Waits until the cancelled order is the top row, which the long press then targets.
		App.waitFor("the cancelled order is listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1
						&& innerId.equals(((Order) list.getAdapter().getItem(0)).getOrderId());
			}
		});
		// The long-click listener is called directly for position 0; no row view is passed.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first entry of the dialog's list is the delete action.
		ListView items = (ListView) dialog.findViewById(R.id.listview);
		items.performItemClick(null, 0, 0);
		App.waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once position 0 no longer holds the deleted order.
				return !innerId.equals(((Order) list.getAdapter().getItem(0)).getOrderId());
			}
		});
		assertEquals("订单不存在", InmallProtocol.orderDetail(innerId).getMsg());
	}
}
