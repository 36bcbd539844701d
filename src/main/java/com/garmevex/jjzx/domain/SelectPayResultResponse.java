/*
 * Wraps a payment-status query result and exposes its string flags as booleans.
 */
package com.garmevex.jjzx.domain;

public class SelectPayResultResponse extends HttpResponse
{
	private static final long serialVersionUID = -3524760854970121676L;

	public SelectPayResult result; 

	public boolean isPaySuccess()
	{
		return result !=null ? ("true".equals(result.payResult)) : false;
	}
	
	public boolean isRefuseSuccess()
	{
		// Like the pay check, this gives false when result is null, and only the exact lowercase
		// text "true" counts, so "TRUE" or "1" give false.
		return result !=null ? ("true".equals(result.refundMent)) : false;
	}
	
	public static class SelectPayResult
	{
		public String payResult;
		public String refundMent;
		public String price;
		public String backPrice;
		public String tradeNo;
		public String PayType;
	}

}
