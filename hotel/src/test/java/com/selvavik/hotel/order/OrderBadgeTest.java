package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderBadgeTest {

	/** A booking puts the number of coming stays on the orders tab. */
	@Test
	public void aBookingShowsTheOrderBadge() throws Exception {
		MainActivity main = App.start();
		final TextView badge = (TextView) main.findViewById(R.id.orderlist_num);
		assertEquals(View.GONE, badge.getVisibility());
		SignIn.as(main, "13800138000", "abc123");

		OrderConfirmActivityTest.confirm(main, LocalDate.now().plusDays(1), 1).findViewById(R.id.orderBtnView)
				.performClick();
		App.waitFor("the order badge", new Callable<Boolean>() {
			public Boolean call() {
				return badge.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(Integer.parseInt(badge.getText().toString()) >= 1);
	}
}
