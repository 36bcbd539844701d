/*
 * Response whose result wraps a list of AvailableCouponGroup entries on top of the shared
 * HttpResponse status fields.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

public class AvailableCouponsResponse extends HttpResponse {
	public _CouponListResult result;
	public class _CouponListResult implements Serializable {
		public List<AvailableCouponGroup> CouponList;
	}
}
