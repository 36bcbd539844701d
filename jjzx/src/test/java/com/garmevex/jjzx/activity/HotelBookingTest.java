/*
 * Runs one booking end to end on the screen that Main.bookingScreen reaches after signing in as
 * jj0001. The test changes the nights and rooms, sees an empty-name refusal, applies a coupon,
 * then submits and compares totals. Each step waits on the booking screen's own signals: the
 * submit button enabled and the amount fields filled. It does so because coupons and the room
 * status come back after each change. The final totals are compared with everything but digits and
 * dots stripped, so labels and currency signs on either screen do not matter.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevex.jjzx.App;
import com.garmevex.jjzx.Main;
import com.garmevex.jjzx.SearchTab;
import com.garmevex.jjzx.app.JJZXApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import cn.salesuite.saf.utils.JodaUtils;

@RunWith(RobolectricTestRunner.class)
public class HotelBookingTest {

	/**
	 * A member books 2 rooms for 3 nights with their two coupons: the screen refuses an empty
	 * guest name, the coupons lower the total, and the order's detail shows the same total.
	 */
	@Test
	public void bookWithCouponShowsTheOrder() throws Exception {
		HotelBookingActicity booking = Main.bookingScreen(Main.start().get());
		TextView total = (TextView) booking.findViewById(R.id.order_amount);
		TextView coupons = (TextView) booking.findViewById(R.id.coupon_amount);
		booking.findViewById(R.id.checkOut).performClick();
		CalendarActivity calendar = App.next(booking, "the calendar");
		Date today = JodaUtils.parseDate((String) JJZXApp.getInstance().session.get("server_date"));
		// The check-out is counted from the session's server_date, the same base the calendar test
		// uses.
		CalendarTest.pick(calendar, JodaUtils.addDay(today, 3));
		SearchTab.answer(booking, calendar);
		booking.findViewById(R.id.room_num_box).performClick();
		// Six room-nights is the 2 rooms times 3 nights of this booking, and the wait also needs
		// the coupon field to show the single 100-yuan coupon.
		App.waitFor("the coupons for 6 room-nights", () -> booking.findViewById(R.id.btn_submit_order).isEnabled()
				&& "100元优惠券".equals(coupons.getText().toString()) && total.getText().length() > 0);
		((EditText) booking.findViewById(R.id.edit_name)).setText(" ");
		((EditText) booking.findViewById(R.id.edit_mobile)).setText("13800138000");
		// A name of only a space must be refused just as an empty one is, and the toast shows the
		// refusal.
		booking.findViewById(R.id.btn_submit_order).performClick();
		assertEquals("入住人姓名不能为空", ShadowToast.getTextOfLatestToast());

		// The row takes a tap once the coupons of the last change (dates, rooms) are in.
		App.waitFor("the coupon row takes the tap", () -> {
			// The click is repeated inside the wait because an early tap starts nothing. The wait
			// ends on the first tap that starts a screen.
			booking.findViewById(R.id.coupon_chosing).performClick();
			return shadowOf(booking).peekNextStartedActivity() != null;
		});
		AvailableCouponActivity pick = App.next(booking, "the coupon list");
		ListView couponList = (ListView) pick.findViewById(R.id.listView);
		App.waitFor("the coupons", () -> couponList.getCount() > 0);
		// The first coupon row sits after any header views, so its position equals the header
		// count.
		int row = couponList.getHeaderViewsCount();
		couponList.performItemClick(couponList.getChildAt(row), row, row);
		SearchTab.answer(booking, pick);
		TextView discount = (TextView) booking.findViewById(R.id.order_price_calculate);
		App.waitFor("the discounted total", () -> discount.getText().length() > 0
				&& booking.findViewById(R.id.btn_submit_order).isEnabled());
		// The price breakdown must end in -100, the one coupon picked.
		assertTrue(discount.getText().toString(), discount.getText().toString().endsWith("-100"));
		// The total is read only after the discount shows, so it is the discounted figure that the
		// order's detail must repeat.
		String discounted = total.getText().toString();

		TextView amount = (TextView) Main.submit(booking).findViewById(R.id.order_amount);
		assertEquals(discounted.replaceAll("[^0-9.]", ""), amount.getText().toString().replaceAll("[^0-9.]", ""));
	}
}
