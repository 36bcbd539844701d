/*
 * Coupon entry with a face Amount and the holder's count num, plus a helper that finds the largest
 * total value any one coupon kind in a list gives.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

// 可用优惠券
public class AvailableCouponGroup implements Serializable {
	private static final long serialVersionUID = 4276163132090946494L;
	public String CouponID;
	public String Description;
	public float Amount;
	public int GetMaxTimes;// 每人可领取张数
	public String ResStarttime;
	public String ResEndTime;
	public String Title;
	public String endtime;
	public String UseUnitId;
	public String UseFlag;
	public int DateAhead;
	public int num;// 我领取/持有数
	
	/**
	 * Returns the largest Amount * num in the list; for example 10×2=20 and 50×0=0 give 20. A null
	 * or empty list, or all products at or below zero, gives 0.
	 */
	public static float findMaxAvailableAmount(List<AvailableCouponGroup> list) {
		float ret = 0f;
		if(list != null) {
			for(AvailableCouponGroup c : list) {
				float newAmount = c.Amount * c.num;
				if (newAmount > ret) {
					ret = newAmount;
				}
			}
		}
		return ret;
	}
}
