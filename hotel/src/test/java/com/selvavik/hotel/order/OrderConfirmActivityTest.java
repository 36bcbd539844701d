package com.selvavik.hotel.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvavik.hotel.App;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.MainActivity;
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

	/** The room's book button verifies the stay and opens the confirm screen with the total for two nights. */
	@Test
	public void bookingARoomOpensTheConfirmScreen() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		final OrderConfirmActivity confirm = confirm(main, LocalDate.now().plusDays(1), 2);
		String text = App.screenText(confirm);
		assertTrue(text, text.contains("标准大床房"));
		assertTrue(text, text.contains("2晚"));
		assertTrue(text, text.contains("张伟"));
	}

	/** An empty guest name is refused by the screen itself: a message, no order, no next screen. */
	@Test
	public void emptyGuestNameIsRefused() throws Exception {
		MainActivity main = App.start();
		SignIn.as(main, "13800138000", "abc123");
		OrderConfirmActivity confirm = confirm(main, LocalDate.now().plusDays(1), 1);
		guestName(confirm.getWindow().getDecorView()).setText("");

		confirm.findViewById(R.id.orderBtnView).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请填写完整入住人姓名~", toast());
		assertNull(shadowOf(confirm).getNextStartedActivity());
	}

	/** The text of the last toast (MyToast shows it in its own view). */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	static HuoliInputItem guestName(View view) {
		if (view instanceof HuoliInputItem && view.getTag() instanceof OrderFormItem
				&& "guestname".equals(((OrderFormItem) view.getTag()).getId())) {
			return (HuoliInputItem) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				HuoliInputItem found = guestName(g.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** From a hotel page to the confirm screen: the standard rate of the room 标准大床房. */
	static OrderConfirmActivity confirm(Activity from, LocalDate in, int nights) throws Exception {
		Hotel hotel = new Hotel();
		hotel.setHid("1010001");
		hotel.setName("锦江之星(上海人民广场店)");
		final HotelDetailActivity page = Robolectric.buildActivity(HotelDetailActivity.class,
				new Intent(from, HotelDetailActivity.class).putExtra("hotel", hotel).putExtra("in", in.toString())
						.putExtra("out", in.plusDays(nights).toString())).setup().get();
		final View[] button = new View[1];
		App.waitFor("the room's book button", new Callable<Boolean>() {
			public Boolean call() {
				button[0] = bookButton(page.getWindow().getDecorView(), "标准大床房");
				return button[0] != null;
			}
		});
		button[0].performClick();
		final Intent[] next = new Intent[1];
		App.waitFor("the confirm screen", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(page).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(OrderConfirmActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(OrderConfirmActivity.class, next[0]).setup().get();
	}

	private static View bookButton(View view, String roomName) {
		if (view.getId() == R.id.order_btn && view.getTag() instanceof HotelDetailResult.Room
				&& roomName.equals(((HotelDetailResult.Room) view.getTag()).getRoomName())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = bookButton(g.getChildAt(i), roomName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
