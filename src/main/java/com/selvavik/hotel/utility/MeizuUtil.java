/*
 * Reports that the action bar is not shown: isShowActionBar returns false on every call.
 */
package com.selvavik.hotel.utility;

public class MeizuUtil {

	
	public static boolean isShowActionBar(){
		return false;
	}
}
