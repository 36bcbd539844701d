/*
 * Each test books an order through Main.bookingScreen and Main.submit, which hand back the new
 * order's detail screen. The first test cancels the order through two dialogs and checks the
 * orders tab for it. The second taps the Alipay row and checks that the order stays unpaid and
 * payable. The third taps the UnionPay row and checks the URL its web page loads.
 */
package com.garmevex.jjzx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
		// The check-in date is read now because, on the orders tab, the cancelled order's row is
		// recognized by this same date.
		String checkIn = com.garmevex.jjzx.prefs.UserPrefs.get(detail).getCheckInDate();
		// A new order starts with this status; the Alipay test expects it unchanged after the
		// payment is left unpaid.
		assertEquals("确认中", ((TextView) detail.findViewById(R.id.label_order_status)).getText().toString());

		detail.findViewById(R.id.btn_right).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		String done = detail.getString(R.string.cancel_order_success);
		// The null check covers the time before the result dialog exists. The message is a
		// CharSequence, so it is turned into a String to compare.
		App.waitFor("the cancel", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.waitFor("the page closes", detail::isFinishing);

		// Runs the pending fragment transactions, so the orders tab's list can be found right
		// after the detail screen closes.
		main.getSupportFragmentManager().executePendingTransactions();
		ListView orders = (ListView) main.findViewById(R.id.order_list);
		App.waitFor("the cancelled order first in the orders", () -> {
			android.view.View first = null;
			// Children without a date_check_in view, such as a header, are passed over, so the
			// first order row counts as the top of the list.
			for (int i = 0; orders != null && i < orders.getChildCount() && first == null; i++) {
				first = orders.getChildAt(i).findViewById(R.id.date_check_in) != null ? orders.getChildAt(i) : null;
			}
			return first != null
					&& "已取消".equals(((TextView) first.findViewById(R.id.label_order_status)).getText().toString())
					&& checkIn.equals(((TextView) first.findViewById(R.id.date_check_in)).getText().toString());
		});
	}

	/** Paying with Alipay, which the person leaves unpaid: the page says so and the order stays payable. */
	@Test
	public void alipayLeftUnpaidKeepsTheOrderPayable() throws Exception {
		OrderDetailActivity detail = Main.submit(Main.bookingScreen(Main.start().get()));
		App.waitFor("the pay rows", () -> detail.findViewById(R.id.alipay_parent).getVisibility() == android.view.View.VISIBLE);
		detail.findViewById(R.id.alipay_parent).performClick();
		// Any toast ends the wait; its text is asserted afterwards, so a wrong text fails the
		// assertion instead of leaving the wait to time out.
		App.waitFor("Alipay's answer", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		assertEquals("用户中途取消", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("确认中", ((TextView) detail.findViewById(R.id.label_order_status)).getText().toString());
		// The Alipay row staying visible means the order can still be paid.
		assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.alipay_parent).getVisibility());
	}

	/** UnionPay opens its pay page for the order in the web page screen. */
	@Test
	public void unionPayOpensItsPage() throws Exception {
		OrderDetailActivity detail = Main.submit(Main.bookingScreen(Main.start().get(), "锦江之星(上海人民广场店)"));
		// The order number shown on the detail must appear as the orderId parameter of the pay
		// page's URL.
		String resvId = ((TextView) detail.findViewById(R.id.order_num)).getText().toString();
		App.waitFor("the pay rows", () -> detail.findViewById(R.id.unionpay_parent).getVisibility() == android.view.View.VISIBLE);
		detail.findViewById(R.id.unionpay_parent).performClick();
		WebViewActivity page = App.next(detail, "the UnionPay page");
		android.webkit.WebView web = null;
		// Walks the view tree breadth first from the decor view and stops at the first WebView; if
		// there is none, web stays null.
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
		views.add(page.getWindow().getDecorView());
		while (web == null && !views.isEmpty()) {
			android.view.View v = views.poll();
			if (v instanceof android.webkit.WebView) {
				web = (android.webkit.WebView) v;
			} else if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					views.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is the failure message, so a mismatch shows what was actually loaded.
		assertTrue(url, url.startsWith(App.server().url() + "/UnionPay/UnionPayIndex") && url.contains("orderId=" + resvId));
	}
}
