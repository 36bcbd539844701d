package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.MainActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.HuoliInputItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmActivityTest {

	/**
	 * The room's book button verifies the stay and opens the confirm screen (two nights, the
	 * user as guest); sent, a pay-at-hotel order opens the success screen, which offers no payment.
	 */
	@Test
	public void bookingARoomAtTheHotelRate() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final OrderConfirmActivity confirm = confirm(main, LocalDate.now().plusDays(1), 2, "STD");
		String text = App.screenText(confirm);
		assertTrue(text, text.contains("标准大床房"));
		assertTrue(text, text.contains("2晚"));
		assertTrue(text, text.contains("张伟"));

		confirm.findViewById(R.id.orderBtnView).performClick();
		Intent next = next(confirm, "the success screen");
		assertEquals(OrderSuccessActivity.class.getName(), next.getComponent().getClassName());
		OrderSuccessActivity success = Robolectric.buildActivity(OrderSuccessActivity.class, next).setup().get();
		text = App.screenText(success);
		assertTrue(text, text.contains("预订成功"));
		assertFalse(text, text.contains("去支付"));
	}

	/** Signed out, the book button asks for sign-in first; signed in there, the booking goes on to the confirm screen. */
	@Test
	public void bookingSignsInFirst() throws Exception {
		MainActivity main = App.start();
		HotelDetailActivity page = hotelPage(main, LocalDate.now().plusDays(1), 1);
		bookButton(page, "STD").performClick();
		Intent signIn = next(page, "the sign-in screen");
		assertEquals(PhoneLoginCommitActivity.class.getName(), signIn.getComponent().getClassName());

		PhoneLoginCommitActivity login = Robolectric.buildActivity(PhoneLoginCommitActivity.class, signIn).setup().get();
		((EditText) login.findViewById(R.id.username_tv)).setText("13800138000");
		((EditText) login.findViewById(R.id.password_tv)).setText("abc123");
		login.findViewById(R.id.login_tv).performClick();
		Intent confirm = next(page, "the confirm screen");
		assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
	}

	/** An empty guest name is refused by the screen itself: a message, no order, no next screen. */
	@Test
	public void emptyGuestNameIsRefused() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		OrderConfirmActivity confirm = confirm(main, LocalDate.now().plusDays(1), 1, "STD");
		field(confirm.getWindow().getDecorView(), "guestname").setText("");

		confirm.findViewById(R.id.orderBtnView).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请填写完整入住人姓名~", toast());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	/** The text of the last toast (MyToast shows it in its own view). */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** The form's field of the id ("guestname", "contactphone"), or null. */
	public static HuoliInputItem field(View view, String id) {
		if (view instanceof HuoliInputItem && view.getTag() instanceof OrderFormItem
				&& id.equals(((OrderFormItem) view.getTag()).getId())) {
			return (HuoliInputItem) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				HuoliInputItem found = field(g.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** From a hotel page to the confirm screen: the room 标准大床房 (R1) on the rate plan. */
	static OrderConfirmActivity confirm(Activity from, LocalDate in, int nights, final String plan) throws Exception {
		HotelDetailActivity page = hotelPage(from, in, nights);
		bookButton(page, plan).performClick();
		Intent next = next(page, "the confirm screen");
		assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OrderConfirmActivity.class, next).setup().get();
	}

	/** The page of the hotel 锦江之星(上海人民广场店) for the stay. */
	static HotelDetailActivity hotelPage(Activity from, LocalDate in, int nights) {
		Hotel hotel = new Hotel();
		hotel.setHid("1010001");
		hotel.setName("锦江之星(上海人民广场店)");
		return Robolectric.buildActivity(HotelDetailActivity.class,
				new Intent(from, HotelDetailActivity.class).putExtra("hotel", hotel).putExtra("in", in.toString())
						.putExtra("out", in.plusDays(nights).toString())).setup().get();
	}

	/** The book button of the room 标准大床房 on the plan, once the page shows it. */
	static View bookButton(final HotelDetailActivity page, final String plan) throws Exception {
		final View[] button = new View[1];
		App.waitFor("the room's book button", new Callable<Boolean>() {
			public Boolean call() {
				button[0] = bookButton(page.getWindow().getDecorView(), plan);
				return button[0] != null;
			}
		});
		return button[0];
	}

	/** The next screen the activity starts. */
	static Intent next(final Activity activity, String what) throws Exception {
		final Intent[] next = new Intent[1];
		App.waitFor(what, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static View bookButton(View view, String plan) {
		if (view.getId() == R.id.order_btn && view.getTag() instanceof HotelDetailResult.Room) {
			HotelDetailResult.RoomBooking booking = ((HotelDetailResult.Room) view.getTag()).getBooking();
			if ("R1".equals(booking.getRoomId()) && plan.equals(booking.getRatePlanId())) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = bookButton(g.getChildAt(i), plan);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
