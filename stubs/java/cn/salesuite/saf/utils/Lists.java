/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.utils;

import java.util.List;

public class Lists {
	public static boolean isBlank(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNoBlank(List<?> list) {
		return !isBlank(list);
	}
}
