package com.garmevex.jjzx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevex.jjzx.activity.CityListActivity;
import com.garmevex.jjzx.activity.HotelBookingActicity;
import com.garmevex.jjzx.activity.HotelListActivity;
import com.garmevex.jjzx.activity.OrderDetailActivity;
import com.garmevex.jjzx.activity.LearnActivity;
import com.garmevex.jjzx.activity.LoginActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.HotelsResponse;
import com.garmevex.jjzx.domain.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The legacy program's main screen as a first run leaves it: guide done, Shanghai picked. */
public final class Main {

	private Main() {
	}

	public static ActivityController<MainActivity> start() throws Exception {
		App.server().reset();
		// A new process: nobody signed in yet (the signed-in user is held in a static).
		java.lang.reflect.Field user = User.class.getDeclaredField("currentUser");
		user.setAccessible(true);
		user.set(null, null);
		LearnActivity learn = (LearnActivity) App.start();
		ViewGroup guide = (ViewGroup) learn.findViewById(R.id.indicateView);
		((ViewPager) guide.getChildAt(0)).setCurrentItem(2);
		final Intent[] next = new Intent[1];
		App.waitFor("the guide opens the main screen", () -> (next[0] = shadowOf(learn).getNextStartedActivity()) != null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		MainActivity main = controller.get();
		ShadowActivity shadow = shadowOf(main);
		Intent ask = shadow.peekNextStartedActivityForResult().intent;
		ActivityController<CityListActivity> list0 = open(main, "the city list");
		CityListActivity cities = list0.get();
		ListView list = (ListView) cities.findViewById(R.id.select_city);
		for (int i = 1; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CityListRS.CityItem && "上海".equals(((CityListRS.CityItem) item).CITY_NAME)) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		shadow.receiveResult(ask, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		// As on a phone, the finished list goes (its delayed located-city wait is for its own bus).
		list0.pause().stop().destroy();
		TextView city = (TextView) main.findViewById(R.id.select_city_name);
		App.waitFor("the picked city", () -> "上海".equals(city.getText().toString()));
		return controller;
	}

	/** The screen that the activity starts next, started, with its controller to end it as a phone does. */
	public static <T extends android.app.Activity> ActivityController<T> open(android.app.Activity from, String what)
			throws Exception {
		final Intent[] next = new Intent[1];
		App.waitFor(what, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, next[0]).setup();
	}

	/** Starts the program and signs in as the user on its "my" tab, which then shows the account. */
	public static MainActivity myTab(String name, String password) throws Exception {
		ActivityController<MainActivity> controller = start();
		MainActivity main = controller.get();
		tab(main, 3);
		main.findViewById(R.id.btn_login).performClick();
		ShadowActivity.IntentForResult ask = shadowOf(main).peekNextStartedActivityForResult();
		LoginActivity login = App.next(main, "the login screen");
		signIn(login, name, password);
		App.waitFor("the sign-in", login::isFinishing);
		controller.pause();
		shadowOf(main).receiveResult(ask.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		controller.resume();
		return main;
	}

	/** Signs in as jj0001 on the "my" tab, searches, opens the first hotel and books its first room. */
	public static HotelBookingActicity bookingScreen(MainActivity main) throws Exception {
		return bookingScreen(main, null);
	}

	/** The same for the hotel of that name (null: the first listed). */
	public static HotelBookingActicity bookingScreen(MainActivity main, String hotel) throws Exception {
		tab(main, 3);
		main.findViewById(R.id.btn_login).performClick();
		LoginActivity login = App.next(main, "the login screen");
		signIn(login, "jj0001", "jj123456");
		App.waitFor("the sign-in", login::isFinishing);
		tab(main, 0);

		main.findViewById(R.id.booking).performClick();
		HotelListActivity hotels = App.next(main, "the hotel list");
		ListView list = (ListView) hotels.findViewById(R.id.hotel_list);
		App.waitFor("the hotels", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HotelsResponse.Hotel && (hotel == null || hotel.equals(((HotelsResponse.Hotel) item).Name))) {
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
		App.waitFor("the room status", () -> booking.findViewById(R.id.btn_submit_order).isEnabled()
				&& total.getText().length() > 0);
		return booking;
	}

	/** Fills in the guest and phone, submits and returns the order's detail once it shows. */
	public static OrderDetailActivity submit(HotelBookingActicity booking) throws Exception {
		((EditText) booking.findViewById(R.id.edit_name)).setText("张三");
		((EditText) booking.findViewById(R.id.edit_mobile)).setText("13800138000");
		booking.findViewById(R.id.btn_submit_order).performClick();
		OrderDetailActivity detail = App.next(booking, "the order's detail");
		TextView amount = (TextView) detail.findViewById(R.id.order_amount);
		App.waitFor("the order", () -> amount.getText().length() > 0);
		return detail;
	}

	/** Signs in on the login screen with the name and password; the screen stays for its answer. */
	public static void signIn(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.edit_name)).setText(name);
		EditText field = (EditText) login.findViewById(R.id.edit_passwd);
		shadowOf(login).setCurrentFocus(field);
		field.setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Opens the tab (0 search, 1 orders, 2 promotions, 3 my). */
	public static void tab(MainActivity main, int tab) throws Exception {
		int[] ids = { R.id.btn_menu0, R.id.btn_menu1, R.id.btn_menu2, R.id.btn_menu3 };
		main.findViewById(ids[tab]).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
	}

	/** Whether someone is signed in. */
	public static boolean signedIn() {
		return User.currentUser().isLoggedIn();
	}
}
