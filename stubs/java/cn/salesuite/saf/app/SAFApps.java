/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.app;

import android.app.Activity;

/** Keeps the program's list of open activities. */
final class SAFApps {
	private SAFApps() {
	}

	static void add(Activity activity) {
		if (activity.getApplication() instanceof SAFApp) {
			((SAFApp) activity.getApplication()).activityManager.add(activity);
		}
	}

	static void remove(Activity activity) {
		if (activity.getApplication() instanceof SAFApp) {
			((SAFApp) activity.getApplication()).activityManager.remove(activity);
		}
	}
}
