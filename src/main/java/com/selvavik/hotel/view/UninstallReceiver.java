/*
 * Logs each broadcast it receives, together with its package, and does nothing else.
 */
package com.selvavik.hotel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvavik.hotel.utility.Debug;

public class UninstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.error("uninstall", intent + intent.getPackage());
	}

}
