/*
 * Stand-in for the TalkingData analytics SDK's TCAgent. There is no analytics server here: each
 * report is written to the log instead.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {

	private static final String TAG = "TCAgent";

	/**
	 * The SDK's switch for its own debug output; the stand-in has none, its reports are the log.
	 */
	public static boolean LOG_ON = true;

	public static void init(Context context, String appKey, String channel) {
		Log.i(TAG, "init channel=" + channel);
	}

	public static void setReportUncaughtExceptions(boolean report) {
		Log.i(TAG, "report uncaught exceptions: " + report);
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "page start " + activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "page end " + activity.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}
}
