/*
 * Fragment-hosting counterpart of BaseActivity with the same lifecycle pairing: onCreate registers
 * a connectivity receiver and the event bus and starts an analytics session, onDestroy undoes all
 * three, and onPause flushes pending hits. It increments and decrements BaseActivity.sTrackerUsers
 * rather than a counter of its own, so the session stops only when the last activity of either
 * kind is destroyed. getLastLocation reads the current position that other code stores in the
 * application session.
 */
package com.garmevex.jjzx.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import cn.salesuite.saf.app.SAFFragmentActivity;
import cn.salesuite.saf.eventbus.EventBus;
import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.SAFUtils;

import com.baidu.location.BDLocation;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.config.Constant;
import com.garmevex.jjzx.exception.GlobalExceptionHandler;
import com.garmevex.jjzx.location.LocationManager;
import com.garmevex.jjzx.util.EventBusManager;

public class BaseFragmentActivity extends SAFFragmentActivity {
    /**
     * Public and not final; holds a fully qualified class name as a plain string.
     */
    public static String MAIN_ACTIVITY = "com.garmevex.jjzx.activity.MainActivity";
	protected Context mContext; 
	protected JJZXApp app;
	protected EventBus eventBus;
	private BroadcastReceiver mNetworkStateReceiver;
	protected LocationManager locationManager;
	private GoogleAnalyticsTracker tracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**
		 * 网络状态监听
		 */
		mNetworkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!SAFUtils.checkNetworkStatus(context)) {
					toast(R.string.network_error);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
		
		mContext = this; 
		app = (JJZXApp) getApplication();
		locationManager = LocationManager.getInstance();
		eventBus = EventBusManager.getInstance();
		eventBus.register(this);
		// 默认用类名作为log tag
		L.init(this);
		
		
		// Use the GoogleAnalyticsTracker singleton.
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", 10, this);
		// Uses BaseActivity's counter so a mix of both activity kinds shares one session count.
		BaseActivity.sTrackerUsers++;
		
		// 不是logging时自动记录异常报告
		if (!getResources().getBoolean(R.bool.logging)) {
			// Crash reporting is registered only when R.bool.logging is false.
			GlobalExceptionHandler.register(this);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// inject view and event
		Injector.injectInto(this);
	}

	public Dialog showDialog(Context context) {
		ProgressDialog dialog = ProgressDialog.show(context,
				context.getString(R.string.load_title),
				context.getString(R.string.load_message));
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	/**
	 * get last location
	 */
	public BDLocation getLastLocation() {
		// Returns whatever is stored under GPS_CUR_LOCATION, cast to BDLocation; a value of
		// another type there makes the cast throw ClassCastException.
		return (BDLocation) app.session.get(Constant.GPS_CUR_LOCATION);
	}

	@Override
	protected void onDestroy() {
		BaseActivity.sTrackerUsers--;
		// Same countdown as BaseActivity.onDestroy: the session stops when the shared count
		// reaches 0, and the count is clamped there.
		if (BaseActivity.sTrackerUsers <= 0) {
			BaseActivity.sTrackerUsers = 0;
			tracker.stopSession();
		}
		// Undoes the registrations made in onCreate before super.onDestroy runs.
		unregisterReceiver(mNetworkStateReceiver);
		eventBus.unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	  // Dispatch any data pending in the tracker.
	  tracker.dispatch();
	  // Pending hits are sent each time the activity leaves the foreground.
	  super.onPause();
	}
	
	public void trackPageView(String pageName) {
		if(!getResources().getBoolean(R.bool.logging)){
			tracker.trackPageView(pageName);
		}
	}
	
	/**
	 * Builds the same category, action and "Android_" label as BaseActivity.trackEvent.
	 */
	public void trackEvent(String eventName, int value) {
		if(!getResources().getBoolean(R.bool.logging)){
			tracker.trackEvent("Android", "click", "Android_"+eventName, value);
		}
	}
}
