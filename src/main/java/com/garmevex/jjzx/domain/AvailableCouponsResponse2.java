/*
 * Variant of the coupon response in which CouponList arrives as a single String instead of a list.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;

public class AvailableCouponsResponse2 extends HttpResponse {
	public CouponListResult result;
	
	public class CouponListResult implements Serializable {
		public String CouponList;
	}
}
