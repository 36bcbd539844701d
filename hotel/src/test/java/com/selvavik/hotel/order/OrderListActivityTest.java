package com.selvavik.hotel.order;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selvavik.hotel.App;
import com.selvavik.hotel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

	/** "My orders" of the user centre lists the signed-in user's orders as the tab does. */
	@Test
	public void myOrdersListsTheServersOrders() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class,
				new Intent(main, OrderListActivity.class)).setup().get();
		App.waitFor("the seed order", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(list).contains("06月12日-06月14日");
			}
		});
		assertTrue(App.screenText(list).contains("￥458"));
	}
}
