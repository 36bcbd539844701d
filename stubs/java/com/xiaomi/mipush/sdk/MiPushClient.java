/*
 * Stand-in for the Xiaomi push SDK's MiPushClient. There is no push server here: the aliases this
 * device is known by are kept in the app's SharedPreferences, and a clicked message is only
 * logged.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

	private static final String TAG = "MiPushClient";
	private static final String PREFS = "mipush";
	private static final String KEY_ALIASES = "aliases";

	public static synchronized void setAlias(Context context, String alias, String category) {
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		Set<String> aliases = new HashSet<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
		aliases.add(alias);
		prefs(context).edit().putStringSet(KEY_ALIASES, aliases).commit();
	}

	public static synchronized void unsetAlias(Context context, String alias, String category) {
		Set<String> aliases = new HashSet<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
		if (aliases.remove(alias)) {
			prefs(context).edit().putStringSet(KEY_ALIASES, aliases).commit();
		}
	}

	public static synchronized List<String> getAllAlias(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
	}

	public static void reportMessageClicked(Context context, String messageId) {
		Log.i(TAG, "message clicked: " + messageId);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
