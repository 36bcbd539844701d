package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.order.OrderConfirmActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.webhacker.view.HotelLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;

import stubserver.ChainSite;

@RunWith(RobolectricTestRunner.class)
public class HotelWebBookingTest {

	/**
	 * A signed-in user books a room of a chain with its own site: the app logs into the chain
	 * (its login form), checks the price there, and the order confirmed is made on the chain's
	 * site and listed with the user's orders in the app.
	 */
	@Test
	public void aChainRoomIsBookedOnTheChainSite() throws Exception {
		MemberCardTest.signedInMeTab();
		String in = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 0);
		String out = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 2);
		final HotelDetailActivity detail = HotelDetailTest.open(HotelDetailTest.searchResult("1030001", in, out), in, out);
		App.waitFor("the rooms", () -> detail.fastRoomlistview.getAdapter() != null);
		String before = ChainSite.lastCaptcha();
		detail.fastRoomlistview.getAdapter().getView(0, null, detail.fastRoomlistview).findViewById(R.id.order_btn)
				.performClick();

		App.waitFor("the chain's login form", () -> shadowOf(detail).peekNextStartedActivity() != null);
		MemberCardTest.logIn(UserCenterTest.next(detail, HotelLoginActivity.class), "13800138000", "jg2015", before);
		App.waitFor("the confirm screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		final OrderConfirmActivity confirm = UserCenterTest.next(detail, OrderConfirmActivity.class);
		confirm.findViewById(R.id.orderBtnView).performClick();

		App.waitFor("the order on the chain's site", () -> ChainSite.running().orders().size() == 1);
		JSONObject booked = ChainSite.running().orders().getJSONObject(0);
		assertEquals("1030001 R1 " + in + " " + out + " 张伟 13800138000", booked.getString("hotel") + " "
				+ booked.getString("room") + " " + booked.getString("checkin") + " " + booked.getString("checkout") + " "
				+ booked.getString("guestname") + " " + booked.getString("contactphone"));
		App.waitFor("the order in the app", () -> {
			for (Order o : InmallProtocol.orderList("0", "10").getOrders()) {
				if (booked.getString("order_id").equals(o.getOutOid()) || booked.getString("order_id").equals(o.getOrderId())) {
					return true;
				}
			}
			return false;
		});
	}
}
