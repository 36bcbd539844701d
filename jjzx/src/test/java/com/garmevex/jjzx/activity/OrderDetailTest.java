package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/** A new order cancelled on its detail goes back to the orders tab, at its top and cancelled. */
	@Test
	public void cancelShowsTheOrderCancelledFirstInTheOrders() throws Exception {
		MainActivity main = Main.start().get();
		OrderDetailActivity detail = Main.submit(Main.bookingScreen(main));
		String checkIn = com.garmevex.jjzx.prefs.UserPrefs.get(detail).getCheckInDate();
		assertEquals("确认中", ((TextView) detail.findViewById(R.id.label_order_status)).getText().toString());

		detail.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		String done = detail.getString(R.string.cancel_order_success);
		App.waitFor("the cancel", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor("the page closes", detail::isFinishing);

		main.getSupportFragmentManager().executePendingTransactions();
		ListView orders = (ListView) main.findViewById(R.id.order_list);
		App.waitFor("the orders", () -> orders != null && orders.getChildCount() > orders.getHeaderViewsCount());
		android.view.View first = orders.getChildAt(0);
		for (int i = 1; first.findViewById(R.id.date_check_in) == null; i++) {
			first = orders.getChildAt(i);
		}
		assertEquals("已取消", ((TextView) first.findViewById(R.id.label_order_status)).getText().toString());
		assertEquals(checkIn, ((TextView) first.findViewById(R.id.date_check_in)).getText().toString());
	}
}
