package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotelBookingTest {

	/**
	 * A member books a hotel's room with a coupon: the screen refuses an empty guest name, the
	 * coupon lowers the total, and the order's detail shows the discounted total.
	 */
	@Test
	public void bookWithCouponShowsTheOrder() throws Exception {
		HotelBookingActicity booking = Main.bookingScreen(Main.start().get());
		TextView total = (TextView) booking.findViewById(R.id.order_amount);
		TextView coupons = (TextView) booking.findViewById(R.id.coupon_amount);
		App.waitFor("the room status and coupons", () -> booking.findViewById(R.id.btn_submit_order).isEnabled()
				&& coupons.getText().length() > 0 && total.getText().length() > 0);
		String full = total.getText().toString();
		((EditText) booking.findViewById(R.id.edit_name)).setText(" ");
		((EditText) booking.findViewById(R.id.edit_mobile)).setText("13800138000");
		booking.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("入住人姓名不能为空", ShadowToast.getTextOfLatestToast());

		booking.findViewById(R.id.coupon_chosing).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(booking).peekNextStartedActivityForResult();
		AvailableCouponActivity pick = App.next(booking, "the coupon list");
		ListView couponList = (ListView) pick.findViewById(R.id.listView);
		App.waitFor("the coupons", () -> couponList.getCount() > 0);
		int row = couponList.getHeaderViewsCount();
		couponList.performItemClick(couponList.getChildAt(row), row, row);
		shadowOf(booking).receiveResult(ask.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		App.waitFor("the discounted total", () -> !full.equals(total.getText().toString())
				&& booking.findViewById(R.id.btn_submit_order).isEnabled());
		String discounted = total.getText().toString();

		TextView amount = (TextView) Main.submit(booking).findViewById(R.id.order_amount);
		assertNotEquals(full, discounted);
		assertEquals(discounted.replaceAll("[^0-9.]", ""), amount.getText().toString().replaceAll("[^0-9.]", ""));
	}
}
