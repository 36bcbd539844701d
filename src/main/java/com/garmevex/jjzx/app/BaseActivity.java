/*
 * Base class for activities that, in onCreate, registers a connectivity receiver that toasts when
 * the network drops, caches the application, location, inflater, keyboard and event-bus services,
 * and starts a Google Analytics session. onDestroy releases the same receiver, bus registration
 * and session, and onPause flushes pending analytics hits. Analytics calls and crash-report
 * registration are skipped whenever the R.bool.logging resource is true. The session count
 * sTrackerUsers is shared with BaseFragmentActivity, so each onCreate must be matched by its
 * onDestroy for the session to stop at the right time.
 */
package com.garmevex.jjzx.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import cn.salesuite.saf.app.SAFActivity;
import cn.salesuite.saf.eventbus.EventBus;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.SAFUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.exception.GlobalExceptionHandler;
import com.garmevex.jjzx.location.LocationManager;
import com.garmevex.jjzx.util.EventBusManager;

import java.lang.ref.WeakReference;

public class BaseActivity extends SAFActivity {
	// Custom variable
	protected static final int VAR_CHANNEL_ID_INDEX = 1;
	/**
	 * Each index constant pairs with the name after it; trackCustomVariable uses the index to pick
	 * the name, so only slots 1 to 5 are ever written.
	 */
	protected static final String VAR_CHANNEL_ID = "ChannelID";
	protected static final int VAR_PHONE_NUMBER_INDEX = 2;
	protected static final String VAR_PHONE_NUMBER = "PhoneNumber";
	protected static final int VAR_CUSTOMER_DISTANCE_INDEX = 3;
	protected static final String VAR_CUSTOMER_DISTANCE = "customerdistance";
	protected static final int VAR_APP_VERSION_INDEX = 4;
	protected static final String VAR_APP_VERSION = "AppVersion";
	protected static final int VAR_USER_LATITUDE_LONGITUDE_INDEX = 5;
	protected static final String VAR_USER_LATITUDE_LONGITUDE = "userLatitudeLongitude";
	protected Context mContext;
	/**
	 * MyHandler keeps only a weak reference, so messages still queued on this handler do not keep
	 * a finished activity from being collected.
	 */
	protected Handler mHandler = new MyHandler(this);
	protected JJZXApp app;
	protected LocationManager locationManager;
	protected InputMethodManager inputMethodManager;
	protected EventBus eventBus;
	protected boolean firstResume = true;
	private BroadcastReceiver mNetworkStateReceiver;
	private GoogleAnalyticsTracker tracker;
	// Shared with BaseFragmentActivity: counts the live activities of both base classes.
	static int sTrackerUsers = 0;
	protected LayoutInflater mInflater;

	/**
	 * Declared static so it holds no implicit reference to the enclosing activity.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// get() yields null once the activity has been garbage-collected, and the message is
			// then dropped.
			Activity activity = mActivity.get();
			if (activity == null) {
				// mActivity has been released, so deal with it here
				return;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 网络状态监听
		 */
		mNetworkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs on every connectivity change, including the sticky broadcast delivered
				// right at registration; only a lost connection produces a toast.
				if (!SAFUtils.checkNetworkStatus(context)) {
					toast(R.string.network_error);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Must stay paired with unregisterReceiver in onDestroy, or the receiver outlives the
		// activity.
		registerReceiver(mNetworkStateReceiver, filter);

		mContext = this;
		app = (JJZXApp) getApplication();

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		locationManager = LocationManager.getInstance();
		// 不是logging时自动记录异常报告
		if (!getResources().getBoolean(R.bool.logging)) {
			GlobalExceptionHandler.register(this);
		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		eventBus = EventBusManager.getInstance();
		// Registered for the whole lifetime, so the activity also receives bus events while
		// paused, until onDestroy unregisters it.
		eventBus.register(this);
		// 默认用类名作为log tag
		L.init(this);

		// Use the GoogleAnalyticsTracker singleton.

		tracker = GoogleAnalyticsTracker.getInstance();
		// The tracker is a process-wide singleton, so each activity's onCreate starts a new
		// session on it and the session is stopped only when the last such activity (of either base
		// class) is destroyed.
		// The 10 is the automatic dispatch interval in seconds.
		tracker.startNewSession("UA-00000000-0", 10, this);
		// Counts live activities of both base classes; BaseFragmentActivity increments the same
		// field.
		sTrackerUsers++;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Injection runs after inflation so the views it binds already exist; only this int
		// overload is overridden, so layouts set through the View overloads get no injection.
		super.setContentView(layoutResID);
		// inject view and event
		Injector.injectInto(this);
	}

	/**
	 * 触摸非EditView隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach the activity, so tapping empty space
		// hides the keyboard while taps on fields do not.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		// Dispatch any data pending in the tracker.
		tracker.dispatch();
		// Dispatch happens before super.onPause so hits are sent while the activity is still fully
		// set up.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sTrackerUsers--;
		// With two activities alive the count is 2; destroying one leaves 1 and the session runs
		// on, destroying the second reaches 0 and stops it; the reset to 0 keeps extra decrements
		// from driving the count negative.
		if (sTrackerUsers <= 0) {
			sTrackerUsers = 0;
			tracker.stopSession();
		}
		// Safe to call unconditionally because onCreate always registers this receiver;
		// unregistering one that was never registered throws IllegalArgumentException.
		unregisterReceiver(mNetworkStateReceiver);
		eventBus.unregister(this);
		super.onDestroy();
	}

	public void trackPageView(String pageName) {
		// Page views are sent only when R.bool.logging is false.
		if (!getResources().getBoolean(R.bool.logging)) {
			tracker.trackPageView(pageName);
		}
	}

	public void trackEvent(String eventName, int value) {
		if (!getResources().getBoolean(R.bool.logging)) {
			// For example trackEvent("search", 2) sends category "Android", action "click", label
			// "Android_search" and value 2.
			tracker.trackEvent("Android", "click", "Android_" + eventName,
					value);
		}
	}

	public void trackCustomVariable(int index, String value) {
		if (!getResources().getBoolean(R.bool.logging)) {
			// Any other index, such as 0 or 6, falls to default and sets nothing.
			switch (index) {
			case VAR_CHANNEL_ID_INDEX:
				tracker.setCustomVar(index, VAR_CHANNEL_ID, value, 1);
				break;
			case VAR_PHONE_NUMBER_INDEX:
				tracker.setCustomVar(index, VAR_PHONE_NUMBER, value, 1);
				break;
			case VAR_CUSTOMER_DISTANCE_INDEX:
				tracker.setCustomVar(index, VAR_CUSTOMER_DISTANCE, value, 1);
				break;
			case VAR_APP_VERSION_INDEX:
				tracker.setCustomVar(index, VAR_APP_VERSION, value, 1);
				break;
			case VAR_USER_LATITUDE_LONGITUDE_INDEX:
				tracker.setCustomVar(index, VAR_USER_LATITUDE_LONGITUDE, value,
						1);
				break;
			default:
				break;
			}
		}
	}

	public Dialog showDialog(Context context) {
		ProgressDialog dialog = ProgressDialog.show(context,
				context.getString(R.string.load_title),
				context.getString(R.string.load_message));
		// Cancelable, so the back key dismisses it; the caller keeps the returned dialog to
		// dismiss it when loading ends.
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

}
