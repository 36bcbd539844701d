/*
 * Robolectric tests for the pay screen. pay and the three-room test reach it through
 * OrderConfirmActivityTest.confirm, booking two nights three days ahead on the "ADV3" plan, then
 * sending the order and building OrderPayActivity from the started intent. Tests pick a pay way by
 * clicking the balance toggle and the way rows, then press the pay button. They check the result
 * in four places: the next started intent, the request strings AlixPayService has recorded, the
 * latest toast, and the pay status the server reports. The pay screen writes sums with the
 * ordinary yen-yuan sign, while the orders tab uses the fullwidth one.
 */
package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;

import com.selvavik.hotel.App;
import com.selvavik.hotel.balance.MyBalanceActivity;
import com.selvavik.hotel.balance.MyBalanceActivityTest;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.view.BindBankCardActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.HuoliInputItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

	/**
	 * Book two nights, pay by balance (above the total: nothing is left to pay): the order's
	 * detail opens, paid with no button to pay, and the order is paid at the top of the orders tab
	 * with its total.
	 */
	@Test
	public void bookAndPayByBalance() throws Exception {
		final MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final OrderPayActivity pay = pay(main);
		// The total is read from the order extra the pay screen was started with, because the
		// later checks need it as text.
		final String total = ((Order) pay.getIntent().getSerializableExtra("order")).getTotalPrice();
		// With the balance above the total, nothing is left to pay by another way.
		assertEquals("¥0", OrderDetailActivityTest.text(pay, R.id.tv_needPay));

		pay.findViewById(R.id.pay_btn).performClick();
		// After paying, the pay screen starts the order's detail; this test must build that detail
		// screen itself.
		Intent next = OrderConfirmActivityTest.next(pay, "paid");
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		final OrderDetailActivity detail = OrderDetailActivityTest.open(next);
		App.waitFor("the paid order's detail", new Callable<Boolean>() {
			public Boolean call() {
				return "已支付".equals(OrderDetailActivityTest.text(detail, R.id.orderStatus_tv));
			}
		});
		// A paid order has no pay button shown.
		assertFalse(detail.findViewById(R.id.next_btn).isShown());

		main.findViewById(R.id.orderlist_rb).performClick();
		App.waitFor("the orders tab", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(main).contains("已支付");
			}
		});
		String[] rows = App.screenText(main).split("\\n {2}\\| ");
		assertEquals("已支付", rows[2]);
		assertEquals("￥" + total, rows[6]);

		// The payment is a bill: the wallet shows the balance less the sum.
		View wallet = MyBalanceActivityTest.walletItem(main);
		// The wallet click needs the signed-in user's card number loaded into Preferences, so the
		// test waits for a non-empty number.
		App.waitFor("the me tab knows the user", new Callable<Boolean>() {
			public Boolean call() {
				return Preferences.getUser().getCardno().length() > 0;
			}
		});
		wallet.performClick();
		final TextView money = (TextView) MyBalanceActivityTest.next(main, MyBalanceActivity.class)
				.findViewById(R.id.money_tv);
		App.waitFor("the balance less the payment", new Callable<Boolean>() {
			public Boolean call() {
				// The balance before paying is 1000, and parseInt requires a whole-number total.
				// For example, a total of 300 must leave "¥700.00".
				return ("¥" + (1000 - Integer.parseInt(total)) + ".00").equals(money.getText().toString());
			}
		});
	}

	/**
	 * Alipay (installed, the stand-in answers cancelled) and WeChat (not installed) leave the
	 * order unpaid and the pay screen open; WeChat says it is missing.
	 */
	@Test
	public void alipayAndWeixinLeaveTheOrderUnpaid() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// Registering the package makes the app treat Alipay as installed, so it sends a pay
		// request.
		shadowOf(main.getPackageManager()).installPackage(alipay);
		final OrderPayActivity pay = pay(main);
		final Order order = (Order) pay.getIntent().getSerializableExtra("order");
		// After this click the whole total goes to the chosen way, as the total_fee check below
		// confirms.
		pay.findViewById(R.id.ll_balancePay).performClick();

		// Taking the count first lets the test pick out the request this click adds.
		final int asked = AlixPayService.getRequests().size();
		pay.findViewById(R.id.pay_btn).performClick();
		App.waitFor("Alipay's answer", new Callable<Boolean>() {
			public Boolean call() {
				return AlixPayService.getRequests().size() > asked;
			}
		});
		String request = AlixPayService.getRequests().get(asked);
		// The request carries the sum quoted as total_fee.
		assertTrue(request, request.contains("total_fee=\"" + order.getTotalPrice() + "\""));
		// The server's pay status stays 0, the same as for an order not yet paid.
		assertEquals(0, InmallProtocol.orderDetail(order.getOrderId()).getPayInfo().getPayStatus());

		rowOf(pay, "微信支付").performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		App.waitFor("WeChat's message", new Callable<Boolean>() {
			public Boolean call() {
				// The null check comes first because the toast appears asynchronously and there
				// may be none yet.
				return ShadowToast.getLatestToast() != null && "您还没有安装微信~".equals(OrderConfirmActivityTest.toast());
			}
		});
		// No screen is started and the pay screen stays open.
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		assertEquals(0, InmallProtocol.orderDetail(order.getOrderId()).getPayInfo().getPayStatus());
	}

	/**
	 * Three rooms chosen on the confirm screen re-verify the price; a balance short of the sum
	 * pays its part and Alipay is asked for the rest.
	 */
	@Test
	public void shortBalancePaysItsPartAndAlipayTheRest() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		shadowOf(main.getPackageManager()).installPackage(alipay);
		final OrderConfirmActivity confirm = OrderConfirmActivityTest.confirm(main, LocalDate.now().plusDays(3), 2, "ADV3");
		// The confirm screen's order holds the price for one room before rooms are added.
		final String oneRoom = ((Order) confirm.getIntent().getSerializableExtra("order")).getTotalPrice();
		// Clicking the input tagged "addRoom" opens a dialog listing room counts.
		for (View v : OrderDetailActivityTest.all(confirm.getWindow().getDecorView(), HuoliInputItem.class)) {
			if (v.getTag() instanceof OrderFormItem && "addRoom".equals(((OrderFormItem) v.getTag()).getType())) {
				v.performClick();
			}
		}
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 2, 2);
		// Position 2 of that list picks three rooms, and the price is verified again before the
		// room count shows.
		App.waitFor("three rooms priced", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(confirm).contains("3间");
			}
		});
		// For example, a room priced 458 makes 1374 for three.
		final int total = 3 * Integer.parseInt(oneRoom);
		assertTrue(App.screenText(confirm), App.screenText(confirm).contains("￥" + total));
		int guest = 0;
		for (View v : OrderDetailActivityTest.all(confirm.getWindow().getDecorView(), HuoliInputItem.class)) {
			// Each room gets a guest name field, so three rooms give three distinct names.
			if (v.getTag() instanceof OrderFormItem && "guestname".equals(((OrderFormItem) v.getTag()).getId())) {
				((HuoliInputItem) v).setText("住客" + guest++);
			}
		}
		assertEquals(3, guest);

		confirm.findViewById(R.id.orderBtnView).performClick();
		final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class,
				OrderConfirmActivityTest.next(confirm, "the pay screen")).setup().get();
		App.waitFor("the ways to pay", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(pay).contains("支付宝");
			}
		});
		Order order = (Order) pay.getIntent().getSerializableExtra("order");
		// The first pay type of the verify answer is read as the balance available; the test
		// requires it to cover part of the total, not all of it.
		int balance = Integer.parseInt(InmallProtocol.payVerify(order).innmallPay.payTypes.get(0).value);
		assertTrue(balance > 0 && balance < total);
		// Only the part the balance does not cover is left to pay: total minus balance.
		assertEquals("¥" + (total - balance), OrderDetailActivityTest.text(pay, R.id.tv_needPay));
		final int asked = AlixPayService.getRequests().size();
		pay.findViewById(R.id.pay_btn).performClick();
		App.waitFor("Alipay is asked", new Callable<Boolean>() {
			public Boolean call() {
				return AlixPayService.getRequests().size() > asked;
			}
		});
		String request = AlixPayService.getRequests().get(asked);
		// Alipay is asked for that remainder only.
		assertTrue(request, request.contains("total_fee=\"" + (total - balance) + "\""));
	}

	/** UnionPay: the card number from the card screen gets the bank's page for the sum; the order stays unpaid. */
	@Test
	public void unionPayShowsTheBanksPage() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		OrderPayActivity pay = pay(main);
		Order order = (Order) pay.getIntent().getSerializableExtra("order");
		// Unselects the balance so the whole sum goes to UnionPay.
		pay.findViewById(R.id.ll_balancePay).performClick();
		rowOf(pay, "银联支付").performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		// UnionPay first starts the card screen to get a card number.
		Intent card = shadowOf(pay).getNextStartedActivity();
		assertEquals(BindBankCardActivity.class.getName(), card.getComponent().getClassName());

		// receiveResult plays back the card screen's result code and card number, as if the user
		// had entered them there.
		shadowOf(pay).receiveResult(card, BindBankCardActivity.WAP_PAY_RESULT_CODE,
				new Intent().putExtra("bankCardNum", "6222020200112233445"));
		Intent page = OrderConfirmActivityTest.next(pay, "the bank's page");
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The bank's page is handed over as HTML text, and it must state the sum with two
		// decimals.
		assertTrue(page.getStringExtra("htmlText"), page.getStringExtra("htmlText").contains("金额 " + order.getTotalPrice() + ".00 元"));
		assertEquals(0, InmallProtocol.orderDetail(order.getOrderId()).getPayInfo().getPayStatus());
	}

	/** The pay way row that shows the name. */
	private static View rowOf(OrderPayActivity pay, String name) {
		// A child row may lack the name label, hence the null check. The clickable part is the
		// inner ll_payWay_item, not the row itself.
		ViewGroup ways = (ViewGroup) pay.findViewById(R.id.pay_innmall_view);
		for (int i = 0; i < ways.getChildCount(); i++) {
			TextView label = (TextView) ways.getChildAt(i).findViewById(R.id.tv_payWayName);
			if (label != null && name.equals(label.getText().toString())) {
				return ways.getChildAt(i).findViewById(R.id.ll_payWay_item);
			}
		}
		// A missing pay way fails the test by its name.
		throw new AssertionError("no " + name);
	}

	/**
	 * The confirm screen of a two-night stay on the online-pay plan (booked 3 days ahead), its
	 * guest and phone as filled, sent: the pay screen.
	 */
	static OrderPayActivity pay(MainActivity main) throws Exception {
		OrderConfirmActivity confirm = OrderConfirmActivityTest.confirm(main, LocalDate.now().plusDays(3), 2, "ADV3");
		confirm.findViewById(R.id.orderBtnView).performClick();
		Intent next = OrderConfirmActivityTest.next(confirm, "the pay screen");
		// The check makes sure sending leads to the pay screen and not to some other screen.
		assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
		final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, next).setup().get();
		// The pay ways load asynchronously, and the Alipay label shows once they are listed.
		App.waitFor("the ways to pay", new Callable<Boolean>() {
			public Boolean call() {
				return App.screenText(pay).contains("支付宝");
			}
		});
		return pay;
	}
}
