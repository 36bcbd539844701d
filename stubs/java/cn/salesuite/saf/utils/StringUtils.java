/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.utils;

public class StringUtils {
	/** Null, or text with nothing but blanks. */
	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
