/*
 * Coupon list response whose result carries two amount-and-count pairs, the coupon list itself and
 * paging info entries.
 */
package com.garmevex.jjzx.domain;

import java.util.List;

public class CouponRS extends HttpResponse {
	public _CouponRS result;
	public class _CouponRS{
		public int Stauts;
		public float ycouponsv;
		public int ycouponsvcount;
		public float kcouponsv;
		public int kcouponscount;
		public List<Coupon> couponsDt;
		public List<_PageInfo> PageInfo;
	}
}
