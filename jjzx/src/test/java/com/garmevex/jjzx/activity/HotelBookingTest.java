package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.domain.HotelsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		ActivityController<MainActivity> controller = Main.start();
		MainActivity main = controller.get();
		Main.tab(main, 3);
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = App.next(main, "the login screen");
		Main.signIn(login, "jj0001", "jj123456");
		App.waitFor("the sign-in", login::isFinishing);
		Main.tab(main, 0);

		main.findViewById(R.id.booking).performClick();
		HotelListActivity hotels = App.next(main, "the hotel list");
		ListView list = (ListView) hotels.findViewById(R.id.hotel_list);
		App.waitFor("the hotels", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof HotelsResponse.Hotel) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		hotels.getSupportFragmentManager().executePendingTransactions();
		App.waitFor("the rooms", () -> {
			ViewGroup rooms = (ViewGroup) hotels.findViewById(R.id.room_info_part);
			return rooms != null && rooms.getChildCount() > 0;
		});
		((ViewGroup) hotels.findViewById(R.id.room_info_part)).getChildAt(0).performClick();
		HotelBookingActicity booking = App.next(hotels, "the booking screen");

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

		((EditText) booking.findViewById(R.id.edit_name)).setText("张三");
		booking.findViewById(R.id.btn_submit_order).performClick();
		OrderDetailActivity detail = App.next(booking, "the order's detail");
		TextView amount = (TextView) detail.findViewById(R.id.order_amount);
		App.waitFor("the order", () -> amount.getText().length() > 0);
		assertNotEquals(full, discounted);
		assertEquals(discounted.replaceAll("[^0-9.]", ""), amount.getText().toString().replaceAll("[^0-9.]", ""));
	}
}
