/*
 * Robolectric tests for the order detail screen, run against the server that InmallProtocol
 * reaches. Each test starts the app, signs in, then books or looks up an order. It opens
 * OrderDetailActivity, either from the orders tab or from an intent whose "oid" extra holds the
 * order's inner id. Because the screen loads its data asynchronously, the test waits with
 * App.waitFor before it taps anything. It then checks the screen text, the next activity the
 * shadow recorded, or the server's own view of the order. The static helpers book, open, text and
 * all are package-visible, and the other order tests reuse them.
 */
package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelRouteActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.comment.CommentActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.concurrent.Callable;

/**
 * The runner simulates the Android framework inside the JVM, so started activities are only
 * recorded on their shadow and never launched; each test must build the next screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	/**
	 * A tap on an order of the orders tab opens its detail with the server's status, hotel, total
	 * and address; a stay that is over offers booking again, deleting, the route and a review.
	 */
	@Test
	public void listedOrderOpensItsDetail() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		OrderDetailActivity detail = finishedOrder(main);
		// The whole screen text is passed as the failure message, so a missing label shows what
		// the screen held instead.
		String screen = App.screenText(detail);
		for (String shown : new String[] { "已离店", "锦江之星(上海人民广场店)", "￥458", "再次预订", "删除订单" }) {
			assertTrue(screen, screen.contains(shown));
		}

		// On a finished stay the deal button books again, which starts the hotel detail with the
		// order's hotel as a Serializable "hotel" extra.
		detail.findViewById(R.id.orderDeal_btn).performClick();
		// getNextStartedActivity takes the recorded intent off the shadow's queue, so each later
		// call sees only intents started after it.
		Intent again = shadowOf(detail).getNextStartedActivity();
		assertEquals(HotelDetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("1010001", ((Hotel) again.getSerializableExtra("hotel")).getHid());
		detail.findViewById(R.id.hotelAddress_tv).performClick();
		assertEquals(HotelRouteActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The review row must show its invitation label before it is tapped.
		assertEquals("点评入住体验", text(detail, R.id.order_comment_righttv));
		detail.findViewById(R.id.comment_view).performClick();
		assertEquals(CommentActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** The signed-in guest's finished stay (the seed order), opened from the orders tab. */
	public static OrderDetailActivity finishedOrder(final MainActivity main) throws Exception {
		// Clicking the orders radio button switches the main screen to the orders tab; the list
		// fills asynchronously, hence the wait that follows.
		main.findViewById(R.id.orderlist_rb).performClick();
		App.waitFor("the seed order is listed", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(main).contains("锦江之星(上海人民广场店)");
			}
		});
		// PullToRefreshListView wraps the real ListView, and only getRefreshableView exposes the
		// adapter and item clicks.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.orderList_lv)).getRefreshableView();
		// The seed order's row position varies, because bookings made by tests are listed above
		// it. The wait above only checks for the hotel name, so this search assumes the order with
		// id "900" is among the rows.
		int seed = 0;
		while (!"900".equals(((Order) list.getAdapter().getItem(seed)).getOrderId())) {
			seed++;
		}
		// performItemClick needs a row view, so one is built from the adapter with no view to
		// recycle; the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(seed, null, list), seed, seed);

		// The click only records an intent; open builds the detail activity from that intent.
		final OrderDetailActivity detail = open(shadowOf(main).getNextStartedActivity());
		// The address appears only once the detail has loaded from the server.
		App.waitFor("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(detail).contains("黄浦区西藏中路168号");
			}
		});
		return detail;
	}

	/** Cancelling a booked order: the server cancels it and the screen then shows it cancelled. */
	@Test
	public void cancelMarksTheOrderCancelled() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		// One night from tomorrow on the default plan gives an order that can still be cancelled.
		String innerId = book(LocalDate.now().plusDays(1), 1);

		final OrderDetailActivity detail = open(new Intent(main, OrderDetailActivity.class).putExtra("oid", innerId));
		App.waitFor("the booked order", new Callable<Boolean>() {
			public Boolean call() {
				return "预订成功".equals(text(detail, R.id.orderStatus_tv));
			}
		});
		// For a booked order the deal button asks for confirmation in a dialog, and the cancel
		// only goes through after the dialog's yes label is clicked.
		detail.findViewById(R.id.orderDeal_btn).performClick();
		click(ShadowDialog.getLatestDialog(), "是的");
		// The status and the deal button change together, so the wait checks both before reading
		// the server.
		App.waitFor("cancelled", new Callable<Boolean>() {
			public Boolean call() {
				return "已取消".equals(text(detail, R.id.orderStatus_tv))
						&& "再次预订".equals(text(detail, R.id.orderDeal_btn));
			}
		});
		// The server must agree, independent of what the screen shows.
		assertEquals(1, InmallProtocol.orderDetail(innerId).getStatus());
	}

	/** A cancelled order's delete button deletes it: the screen closes and the server has it no more. */
	@Test
	public void deleteRemovesACancelledOrder() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		String innerId = book(LocalDate.now().plusDays(1), 1);
		Order booked = new Order();
		booked.setOrderId(innerId);
		// The cancel goes through the protocol directly, so the screen opens already cancelled; as
		// in book, the test requires a stat of 1.
		assertEquals(1, InmallProtocol.orderCancel(booked).getStat());

		final OrderDetailActivity detail = open(new Intent(main, OrderDetailActivity.class).putExtra("oid", innerId));
		App.waitFor("the cancelled order", new Callable<Boolean>() {
			public Boolean call() {
				// The next button of a cancelled order shows the delete label, and the wait makes
				// sure it is that button before it is clicked.
				return "删除订单".equals(text(detail, R.id.next_btn));
			}
		});
		detail.findViewById(R.id.next_btn).performClick();
		App.waitFor("deleted", new Callable<Boolean>() {
			public Boolean call() {
				// A successful delete closes the detail screen, so isFinishing marks completion.
				return detail.isFinishing();
			}
		});
		// The server now answers a lookup of the inner id with its message for a missing order.
		assertEquals("订单不存在", InmallProtocol.orderDetail(innerId).getMsg());
	}

	/** An unpaid online-pay order shows what is left to pay, the time left, and its pay button opens the pay screen. */
	@Test
	public void unpaidOrderOffersToPay() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		// The "ADV3" plan three days ahead gives an online-pay order that stays unpaid until paid.
		String innerId = book(LocalDate.now().plusDays(3), 1, "ADV3");
		final OrderDetailActivity detail = open(new Intent(main, OrderDetailActivity.class).putExtra("oid", innerId));
		App.waitFor("the unpaid order", new Callable<Boolean>() {
			public Boolean call() {
				return "待支付".equals(text(detail, R.id.orderStatus_tv));
			}
		});
		// The expected sum is read from the server, so the check does not depend on a fixed price.
		Order order = InmallProtocol.orderDetail(innerId);
		String screen = App.screenText(detail);
		// The price line must read as the item_unit string, the total, a bar padded by two spaces,
		// then the pay-now label, with exactly that spacing.
		assertTrue(screen, screen.contains(detail.getString(R.string.item_unit) + order.getTotalPrice() + "  |  立即支付"));
		assertTrue(text(detail, R.id.orderStatus_tip_tv), text(detail, R.id.orderStatus_tip_tv).startsWith("支付剩余时间"));
		detail.findViewById(R.id.next_btn).performClick();
		assertEquals(OrderPayActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Uses the "STD" plan, which the cancel and delete tests book.
	 */
	static String book(LocalDate in, int nights) throws Exception {
		return book(in, nights, "STD");
	}

	/** Books the room 标准大床房 on the plan through the program's protocol; returns the innerId. */
	static String book(LocalDate in, int nights, String plan) throws Exception {
		// Check-out is check-in plus nights; for example, nights 2 puts check-out two days after
		// check-in. Both dates are sent as LocalDate.toString text.
		Order order = new Order();
		order.setHid("1010001");
		order.setRoomType("R1");
		order.setRatePlanId(plan);
		order.setCheckIn(in.toString());
		order.setCheckOut(in.plusDays(nights).toString());
		// Creating an order requires verifying it first. On failure the server's message becomes
		// the assertion message.
		OrderVerifyInfo info = InmallProtocol.orderVerify(order);
		assertEquals(info.getMsg(), 1, info.getStat());
		// The verify answer is merged into the order before the guest name and phone are set and
		// the create is sent.
		OrderUtil.fillVerifyInfo(order, info);
		order.setRealCheckName("张伟");
		order.setRealCheckPhone("13800138000");
		OrderCreateInfo created = InmallProtocol.orderCreate(order);
		assertEquals(created.getMsg(), 1, created.getStat());
		// The inner id is what the detail screen takes as "oid" and what list rows and orderDetail
		// match by order id.
		return created.getInnerId();
	}

	static OrderDetailActivity open(Intent intent) {
		// setup drives the activity through create, start and resume until it is visible, so its
		// views exist on return.
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	static String text(android.app.Activity activity, int id) {
		// Throws if the view is missing or is not a TextView, which fails the calling test.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the dialog's view that shows the text. */
	static void click(Dialog dialog, String label) {
		// The search starts from the window's decor view, so it finds the dialog's buttons by
		// their text without knowing their ids.
		View v = find(dialog.getWindow().getDecorView(), label);
		// Fails with the label named, instead of a NullPointerException on the click.
		assertTrue("no " + label + " in the dialog", v != null);
		v.performClick();
	}

	/** The views of the class in the tree, in layout order. */
	static java.util.List<View> all(View view, Class<?> cls) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		// The root itself counts. The depth-first walk adds parents before their children, which
		// keeps layout order.
		if (cls.isInstance(view)) {
			found.add(view);
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				found.addAll(all(g.getChildAt(i), cls));
			}
		}
		return found;
	}

	/**
	 * Depth-first search for the first TextView whose text equals the label; buttons are
	 * TextViews, so they match too. Returns null when nothing matches.
	 */
	static View find(View view, String label) {
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
