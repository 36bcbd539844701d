/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.log;

import android.util.Log;

/** The log, tagged by the class that called init last. */
public class L {
	private static String tag = "SAF";

	public static void init(Object owner) {
		tag = owner.getClass().getSimpleName();
	}

	public static void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void dWithTag(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
