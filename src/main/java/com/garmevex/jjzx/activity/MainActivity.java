/*
 * Hosts the app's main screen: four bottom buttons each mark themselves selected through
 * menuSelected and ask MenuManager to show the matching fragment, with hotel search as the
 * starting content. Event-bus subscribers react to logout, display-menu and back-to-search events.
 * The back key posts removal or web-view-back events when MenuManager holds exactly two fragments,
 * and otherwise asks before quitting. On destroy it copies the last city and the cached city data
 * from app.session into prefs, then clears the session and stops location updates.
 */
package com.garmevex.jjzx.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.salesuite.saf.eventbus.Subscribe;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.view.LightDialog;

import com.garmevex.jjzx.app.BaseFragmentActivity;
import com.garmevex.jjzx.domain.event.DisplayMenuFragmentEvent;
import com.garmevex.jjzx.domain.event.LogoutEvent;
import com.garmevex.jjzx.domain.event.RemoveFragmentEvent;
import com.garmevex.jjzx.domain.event.RemoveFragmentWithoutLoginEvent;
import com.garmevex.jjzx.domain.event.WebViewBackEvent;
import com.garmevex.jjzx.fragment.HotelSearchFragment;
import com.garmevex.jjzx.menu.MenuManager;
import com.garmevex.jjzx.menu.MenuManager.MenuType;
import com.garmevex.jjzx.prefs.AppPrefs;
import com.garmevex.jjzx.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * Copied from LogoutEvent; when true, onDestroy skips saving the last city.
	 */
	private boolean firstExit = false;
	private AppPrefs appPrefs;
	private UserPrefs userPrefs;
	/**
	 * Last position passed to menuSelected. Used positions are 0, 1, 3 and 4, not 0 to 3.
	 */
	public static int MENU_SELECT = 0;// 当前的菜单位置
	private MenuManager menuManager;
	private Fragment mContent;
	/**
	 * onDestroy saves selectCityId and selectCityName when selectCityId is non-empty, and
	 * otherwise falls back to currentCityId with the session's "cur_cityname".
	 */
	public String currentCityId;
	public String selectCityName;
	public String selectCityId;

	// bottom menu bar
	@InjectView(id = R.id.btn_menu0)
	Button btn0;
	@InjectView(id = R.id.btn_menu1)
	Button btn1;
	@InjectView(id = R.id.btn_menu2)
	Button btn2;
	@InjectView(id = R.id.btn_menu3)
	Button btn3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		initData(savedInstanceState);
	}

	private void initViews() {
		btn0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuSelected(0);
				menuManager.show(MenuType.HOTEL_SEARCH);
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuSelected(1);
				menuManager.show(MenuType.MY_ORDERS);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes 3, not 2: menuSelected maps 3 to btn2 and 4 to btn3.
				menuSelected(3);
				menuManager.show(MenuType.PROMOTIONS);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuSelected(4);
				menuManager.show(MenuType.MY);
			}
		});
	}

	private void initData(Bundle savedInstanceState) {
		userPrefs = UserPrefs.get(this);
		appPrefs = AppPrefs.get(this);

		if (savedInstanceState != null) {
			// Reuses the fragment that onSaveInstanceState stored under "mContent", so a recreated
			// activity does not stack a second copy. A new hotel search fragment and
			// menuSelected(0) happen only when nothing was restored.
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		menuManager = new MenuManager(getSupportFragmentManager());
		if (mContent == null) {
			mContent = new HotelSearchFragment();
			menuSelected(0);
		}

		// A fragment that is not already attached is added with the hotel search title as its tag.
		if (!mContent.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, mContent, MenuType.HOTEL_SEARCH.getTitle()).commit();
		}
		// 将当前的Fragment添加到list
		app.fragmentList.add(mContent);
	}

	/**
	 * Clears all four selection flags, then sets one. A position outside 0, 1, 3 and 4 is still
	 * stored in MENU_SELECT but leaves every button unselected and "refresh_status" untouched.
	 */
	public void menuSelected(int position) {
		MENU_SELECT = position;
		btn0.setSelected(false);
		btn1.setSelected(false);
		btn2.setSelected(false);
		btn3.setSelected(false);
		// 设置选中的菜单按钮
		switch (position) {
		case 0:
			btn0.setSelected(true);
			// 将refresh_status设置成false 即当前没有正在刷新的页面
			app.session.put("refresh_status", false);
			break;
		case 1:
			btn1.setSelected(true);
			// 将refresh_status设置成false 即当前没有正在刷新的页面
			app.session.put("refresh_status", false);
			break;
		case 3:
			btn2.setSelected(true);
			// 将refresh_status设置成false 即当前没有正在刷新的页面
			app.session.put("refresh_status", false);
			break;
		case 4:
			btn3.setSelected(true);
			// 将refresh_status设置成false 即当前没有正在刷新的页面
			app.session.put("refresh_status", false);
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录事件
	 */
	@Subscribe
	public void onLogoutEvent(LogoutEvent event) {
		// Set before finish so that onDestroy, which runs later, sees it.
		firstExit = event.firstExit;
		// Finishes every other tracked activity before this one closes itself.
		backToMainActivity();
		finish();
	}

	@Subscribe
	public void onDisplayMenuFragmentEvent(DisplayMenuFragmentEvent event) {
		// Only MY_ORDERS is handled and other types are ignored. Only the state-loss path updates
		// the bottom selection; plain show leaves the button highlight as it was.
		if (event.menuType != null) {
			switch (event.menuType) {
			case MY_ORDERS:
				if (event.isAllowingStateLoss) {
					menuManager.showAllowingStateLoss(MenuType.MY_ORDERS);
					menuSelected(1);
				} else {
					menuManager.show(MenuType.MY_ORDERS);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 回到酒店搜索页面
	 */
	@Subscribe
	public void onRemoveFragmentWithoutLogin(RemoveFragmentWithoutLoginEvent event) {

		// The state-loss variant lets this run even after the activity's state has been saved.
		menuManager.showAllowingStateLoss(MenuType.HOTEL_SEARCH);
		menuSelected(0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that initData reads back on recreation.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With exactly two fragments tracked, my-orders and my pages post RemoveFragmentEvent
			// and reselect hotel search. Promotions posts WebViewBackEvent and stays at position
			// 3. Any other state opens the quit dialog. Every back press returns true, so the
			// default back handling never runs.
			if (menuManager.getFragmentSize() == 2 && menuManager.isFragmentExist(MenuType.MY_ORDERS)) {
				eventBus.post(new RemoveFragmentEvent(menuManager));
				menuSelected(0);
			} else if (menuManager.getFragmentSize() == 2
					&& menuManager.isFragmentExist(MenuType.PROMOTIONS)) {
				eventBus.post(new WebViewBackEvent());
				menuSelected(3);
			}

			else if (menuManager.getFragmentSize() == 2 && menuManager.isFragmentExist(MenuType.MY)) {
				eventBus.post(new RemoveFragmentEvent(menuManager));
				menuSelected(0);
			} else {
				confirmQuit();
			}

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 退出
	 */
	private void confirmQuit() {
		LightDialog dialog = LightDialog.create(this, getString(R.string.exitDialogMsg),
				getString(R.string.exitDialogTitle));
		dialog.setPositiveButton(getString(R.string.exitDialogExitTxt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null)
					dialog.dismiss();
				backToMainActivity();
				finish();
			}
		});
		dialog.setNegativeButton(getString(R.string.exitDialogNotExitTxt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void backToMainActivity() {
		// Compares exact classes, so any activity in app.activityManager that is not exactly
		// MainActivity, subclasses included, is finished.
		for (Activity act : app.activityManager) {
			if (act.getClass() != MainActivity.class) {
				act.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.fragmentList.clear();

		// Reads from app.session before the clear below, since the session is emptied at the end
		// of this method.
		if (!firstExit) {
			if (!TextUtils.isEmpty(selectCityId)) {
				userPrefs.setLastCityId(selectCityId);
				userPrefs.setLastCityName(selectCityName);
			} else {
				userPrefs.setLastCityId(currentCityId);
				userPrefs.setLastCityName(app.session.get("cur_cityname").toString());
			}
		}
		// 记住当前版本
		appPrefs.setLastVersion(app.version);
		// Each cached list is written only when present in the session, so a missing entry does
		// not overwrite what prefs already hold.
		if (app.session.get("city_list") != null) {
			appPrefs.setCityList((List) app.session.get("city_list"));
		}

		if (app.session.get("hot_city_list") != null) {
			appPrefs.setHotList((List) app.session.get("hot_city_list"));
		}
		if (app.session.get("city_section") != null) {
			appPrefs.setCitySection((String[]) app.session.get("city_section"));
		}
		if (app.session.get("city_pingyin_data") != null) {
			appPrefs.setCityPingyinData((ArrayList) app.session.get("city_pingyin_data"));
		}
		app.session.clear();
		// Nulled after destory so that a repeated call skips it.
		if (locationManager != null) {
			locationManager.destory();
			locationManager = null;
		}
	}

}
