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

	/** A signed-in user's orders tab lists the server's orders: the seed stay, its total and status. */
	@Test
	public void ordersTabListsTheServersOrders() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");

		main.findViewById(R.id.orderlist_rb).performClick();
		App.waitFor("the seed order is listed", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(main).contains("锦江之星(上海人民广场店)");
			}
		});
		String text = App.screenText(main);
		assertTrue(text, text.contains("￥458"));
		assertTrue(text, text.contains("已离店"));
	}

	/** A long press on a cancelled order offers to delete it; deleted, it leaves the tab and the server. */
	@Test
	public void longPressDeletesACancelledOrder() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final String innerId = OrderDetailActivityTest.book(LocalDate.now().plusDays(1), 1);
		Order booked = new Order();
		booked.setOrderId(innerId);
		assertEquals(1, InmallProtocol.orderCancel(booked).getStat());

		main.findViewById(R.id.orderlist_rb).performClick();
		final ListView list = ((PullToRefreshListView) main.findViewById(R.id.orderList_lv)).getRefreshableView();
		App.waitFor("the cancelled order is listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1
						&& innerId.equals(((Order) list.getAdapter().getItem(0)).getOrderId());
			}
		});
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.listview);
		items.performItemClick(null, 0, 0);
		App.waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				return !innerId.equals(((Order) list.getAdapter().getItem(0)).getOrderId());
			}
		});
		assertEquals("订单不存在", InmallProtocol.orderDetail(innerId).getMsg());
	}
}
