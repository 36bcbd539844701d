package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

	/**
	 * Book two nights, pay by balance: the order's detail opens and the order is paid at the top
	 * of the orders tab with its total.
	 */
	@Test
	public void bookAndPayByBalance() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final OrderPayActivity pay = pay(main);
		final String total = ((Order) pay.getIntent().getSerializableExtra("order")).getTotalPrice();

		pay.findViewById(R.id.pay_btn).performClick();
		final Intent[] next = new Intent[1];
		App.waitFor("paid", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(pay).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(OrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
		final OrderDetailActivity detail = OrderDetailActivityTest.open(next[0]);
		App.waitFor("the paid order's detail", new Callable<Boolean>() {
			public Boolean call() {
				return "已支付".equals(OrderDetailActivityTest.text(detail, R.id.orderStatus_tv));
			}
		});

		main.findViewById(R.id.orderlist_rb).performClick();
		App.waitFor("the orders tab", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(main).contains("已支付");
			}
		});
		String[] rows = App.screenText(main).split("\\n {2}\\| ");
		assertEquals("已支付", rows[2]);
		assertEquals("￥" + total, rows[6]);
	}

	/** The confirm screen of a two-night stay, its guest and phone as filled, sent: the pay screen. */
	static OrderPayActivity pay(MainActivity main) throws Exception {
		OrderConfirmActivity confirm = OrderConfirmActivityTest.confirm(main, LocalDate.now().plusDays(1), 2);
		confirm.findViewById(R.id.orderBtnView).performClick();
		final OrderConfirmActivity c = confirm;
		final Intent[] next = new Intent[1];
		App.waitFor("the pay screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(c).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(OrderPayActivity.class.getName(), next[0].getComponent().getClassName());
		final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, next[0]).setup().get();
		App.waitFor("the ways to pay", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(pay).contains("支付宝");
			}
		});
		return pay;
	}
}
