package com.garmevex.jjzx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevex.jjzx.activity.CityListActivity;
import com.garmevex.jjzx.activity.LearnActivity;
import com.garmevex.jjzx.activity.LoginActivity;
import com.garmevex.jjzx.activity.MainActivity;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.domain.CityListRS;
import com.garmevex.jjzx.domain.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The legacy program's main screen as a first run leaves it: guide done, Shanghai picked. */
public final class Main {

	private Main() {
	}

	public static ActivityController<MainActivity> start() throws Exception {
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
