/*
 * Stand-in for Google Analytics for Android v1: an analytics service, here one that only logs.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Logs each call instead of queueing hits; dispatch sends nothing to Google Analytics, unlike the
 * real tracker.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalytics";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.d(TAG, "session " + accountId);
	}

	public void trackPageView(String page) {
		Log.d(TAG, "page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, "event " + category + "/" + action + "/" + label + "=" + value);
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		Log.d(TAG, "var " + index + " " + name + "=" + value);
		return true;
	}

	public boolean dispatch() {
		return true;
	}

	public void stopSession() {
	}
}
