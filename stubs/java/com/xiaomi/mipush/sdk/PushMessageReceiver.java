/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver. A broadcast whose "message" extra is a
 * MiPushMessage (action ACTION_RECEIVE_MESSAGE) goes to onReceiveMessage; one whose extra is a
 * MiPushCommandMessage (action ACTION_COMMAND_RESULT) goes to onCommandResult.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
	public static final String EXTRA_MESSAGE = "message";

	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction()) && message instanceof MiPushMessage) {
			onReceiveMessage(context, (MiPushMessage) message);
		} else if (ACTION_COMMAND_RESULT.equals(intent.getAction()) && message instanceof MiPushCommandMessage) {
			onCommandResult(context, (MiPushCommandMessage) message);
		}
	}

	public abstract void onReceiveMessage(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);
}
