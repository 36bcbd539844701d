/*
 * Base fragment that, in onCreate, starts a session on the analytics singleton, caches the
 * application, preferences and event bus, and registers itself on the bus until onDestroy. Page
 * views and click events go to the tracker only when R.bool.logging is false, with the same naming
 * as the activity base classes, and showMidToast shows short toasts near the screen center.
 */
package com.garmevex.jjzx.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import cn.salesuite.saf.app.SAFFragment;
import cn.salesuite.saf.eventbus.EventBus;
import cn.salesuite.saf.log.L;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.prefs.AppPrefs;
import com.garmevex.jjzx.util.EventBusManager;

public class BaseFragment extends SAFFragment {
	protected Handler mHandler = new Handler();
	protected boolean firstResume = true;
	protected JJZXApp app;
	protected AppPrefs appPrefs;
	protected EventBus eventBus;
	private GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-00000000-0", 10, mContext);
		
		
		app = JJZXApp.getInstance();
		appPrefs = AppPrefs.get(mContext);
		eventBus = EventBusManager.getInstance();
		eventBus.register(this);
		// 默认用类名作为log tag
		L.init(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered in onDestroy, not when the view is torn down, so a retained fragment
		// without a view still receives bus events.
		eventBus.unregister(this);
	}

	public void trackPageView(String pageName) {
		if(!getResources().getBoolean(R.bool.logging)){
			tracker.trackPageView(pageName);
		}
	}

	public void trackEvent(String eventName, int value) {
		if(!getResources().getBoolean(R.bool.logging)){
			// The "Android_" label prefix matches the activity base classes, so events from
			// fragments and activities share one naming scheme.
			tracker.trackEvent("Android", "click", "Android_"+eventName, value);
		}
	}

	/**
	 * mid toast
	 * 
	 * @param resId
	 */
	protected void showMidToast(int resId) {
		Toast msg = Toast.makeText(mContext, getString(resId), Toast.LENGTH_SHORT);
		// Gravity.CENTER anchors the toast at the middle of the screen, and halving the default y
		// offset keeps it near that center.
		msg.setGravity(Gravity.CENTER, msg.getXOffset(), msg.getYOffset() / 2);
		msg.show();
	}

	/**
	 * mid toast
	 * 
	 * @param title
	 */
	protected void showMidToast(String title) {
		Toast msg = Toast.makeText(mContext, title, Toast.LENGTH_SHORT);
		msg.setGravity(Gravity.CENTER, msg.getXOffset(), msg.getYOffset() / 2);
		msg.show();
	}
	
	public Dialog showDialog(Context context) {
		ProgressDialog dialog = ProgressDialog.show(context, context.getString(R.string.load_title), context.getString(R.string.load_message));
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}
}
