/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.utils;

import android.content.Context;

public class ResourceUtil {
	/** The package whose R the program's resources are looked up in. */
	public static String GEN_PACKAGE_NAME;

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
