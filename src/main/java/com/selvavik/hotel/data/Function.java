/*
 * Holds app-wide feature switches: two are mutable static flags and two are compile-time
 * constants.
 */
package com.selvavik.hotel.data;

public class Function {
	
	public static boolean CLOSE_ENCRYPT=false; // true : 不加密，false:加密
	
	public static boolean HOTPATCH=true;    //是否使用紧急修复
	
	public static final boolean MEIZU=false;   //魅族
	public static final boolean PAYORDER=true; //下单付款
}
