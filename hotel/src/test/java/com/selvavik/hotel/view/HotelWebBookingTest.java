package com.selvavik.hotel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.order.OrderConfirmActivity;
import com.selvavik.hotel.order.OrderConfirmActivityTest;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderPayActivity;
import com.selvavik.hotel.order.OrderSuccessActivity;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.webhacker.view.HotelLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;

@RunWith(RobolectricTestRunner.class)
public class HotelWebBookingTest {

	/** Lets the program's last answers be handled before the next test (see HotelDetailTest). */
	@After
	public void settle() throws Exception {
		new HotelDetailTest().settle();
	}

	static final String IN = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 0);
	static final String OUT = HotelDetailTest.next(DayOfWeek.WEDNESDAY, 2);

	/**
	 * A signed-in user books the first room of the chain hotel 1030001 from its hotel page,
	 * logging into the chain on its form, for the guest 李娜 (13911112222); returns the success
	 * screen's intent (its "order").
	 */
	static Intent book() throws Exception {
		MemberCardTest.signedInMeTab();
		final HotelDetailActivity detail = HotelDetailTest.open(HotelDetailTest.searchResult("1030001", IN, OUT), IN, OUT);
		App.waitFor("the rooms", () -> detail.fastRoomlistview.getAdapter() != null);
		String before = MemberCardTest.site().lastCaptcha();
		detail.fastRoomlistview.getAdapter().getView(0, null, detail.fastRoomlistview).findViewById(R.id.order_btn)
				.performClick();

		App.waitFor("the chain's login form", () -> shadowOf(detail).peekNextStartedActivity() != null);
		MemberCardTest.logIn(UserCenterTest.next(detail, HotelLoginActivity.class), "13800138000", "jg2015", before);
		App.waitFor("the confirm screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		final OrderConfirmActivity confirm = UserCenterTest.next(detail, OrderConfirmActivity.class);
		OrderConfirmActivityTest.field(confirm.getWindow().getDecorView(), "guestname").setText("李娜");
		OrderConfirmActivityTest.field(confirm.getWindow().getDecorView(), "contactphone").setText("13911112222");
		confirm.findViewById(R.id.orderBtnView).performClick();
		App.waitFor("the success screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent success = shadowOf(confirm).getNextStartedActivity();
		assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
		return success;
	}

	/** The chain site's order of the app's order. */
	static JSONObject onTheChain(Order order) {
		for (Object o : MemberCardTest.site().orders()) {
			if (((JSONObject) o).getString("order_id").equals(order.getOutOid())) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * A signed-in user books a room of a chain with its own site: the app logs into the chain
	 * (its login form), checks the price there, and the order confirmed is made on the chain's
	 * site and listed with the user's orders in the app.
	 */
	@Test
	public void aChainRoomIsBookedOnTheChainSite() throws Exception {
		final Order order = (Order) book().getSerializableExtra("order");
		JSONObject booked = onTheChain(order);
		assertEquals("1030001 R1 " + IN + " " + OUT + " 李娜 13911112222 358", booked.getString("hotel") + " "
				+ booked.getString("room") + " " + booked.getString("checkin") + " " + booked.getString("checkout") + " "
				+ booked.getString("guestname") + " " + booked.getString("contactphone") + " " + booked.getString("total"));
		boolean listed = false;
		for (Order o : InmallProtocol.orderList("0", "10").getOrders()) {
			listed |= order.getOrderId().equals(o.getOrderId()) && order.getOutOid().equals(o.getOutOid());
		}
		assertEquals(true, listed);
	}

	/**
	 * The booked chain order, opened from the success screen, shows the guest and phone given;
	 * cancelled on its detail screen, it is cancelled on the chain's site and in the app's orders.
	 */
	@Test
	public void cancellingTheOrderReachesTheChainSite() throws Exception {
		Intent booked = book();
		final Order order = (Order) booked.getSerializableExtra("order");
		OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, booked).setup().get();
		success.findViewById(R.id.orderdetail_btn).performClick();
		final OrderDetailActivity detail = UserCenterTest.next(success, OrderDetailActivity.class);
		App.waitFor("the cancel button", () -> detail.findViewById(R.id.orderDeal_btn).getVisibility() == View.VISIBLE
				&& "取消订单".equals(((TextView) detail.findViewById(R.id.orderDeal_btn)).getText().toString()));
		assertTrue(App.screenText(detail), App.screenText(detail).contains("李娜")
				&& App.screenText(detail).contains("13911112222"));
		detail.findViewById(R.id.orderDeal_btn).performClick();
		TextView yes = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn);
		assertEquals("是的", yes.getText().toString());
		yes.performClick();

		App.waitFor("the order cancelled on the chain", () -> "cancelled".equals(onTheChain(order).getString("state")));
		App.waitFor("the order cancelled in the app", () -> {
			for (Order o : InmallProtocol.orderList("0", "10").getOrders()) {
				if (order.getOrderId().equals(o.getOrderId())) {
					return o.getStatus() == 1;
				}
			}
			return false;
		});
	}

	/**
	 * A booked chain order that the chain asks to be paid online (need_pay "2"): the pay button
	 * of the success screen opens the pay screen for it.
	 */
	@Test
	public void anOrderToPayOnlineOpensThePayScreen() throws Exception {
		Intent booked = book();
		Order order = (Order) booked.getSerializableExtra("order");
		order.getWebOrderInfo().put("need_pay", "2");
		booked.putExtra("order", order);
		OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, booked).setup().get();
		View pay = success.findViewById(R.id.pay_btn);
		assertEquals(View.VISIBLE, pay.getVisibility());
		pay.performClick();
		Intent next = shadowOf(success).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
	}
}
