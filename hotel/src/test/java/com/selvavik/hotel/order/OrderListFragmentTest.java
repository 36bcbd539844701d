package com.selvavik.hotel.order;

import static org.junit.Assert.assertTrue;

import com.selvavik.hotel.App;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
