/*
 * Plain coupon record with title, amount, count, reservation window, end time and usage fields; it
 * is not Serializable.
 */
package com.garmevex.jjzx.domain;

// 优惠券
public class Coupon {
	public String id;
	public String Title;
	public float Amount;
	public int count;
	public String ResStarttime;
	public String ResEndTime;
	public String EndTime;
	public String UseUnitId;
	public String UseFlag;
	
}
