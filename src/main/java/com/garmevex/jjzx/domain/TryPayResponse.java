/*
 * Wraps the reply to a pay or refund attempt and reads both outcomes from the single ReturnVal
 * code.
 */
package com.garmevex.jjzx.domain;

import cn.salesuite.saf.utils.StringUtils;

public class TryPayResponse extends HttpResponse
{

	private static final long serialVersionUID = -2921103615138839599L;

	public static final String TRY_PAY_SUCCESS = "I0000";
	
	public static final String TRY_REFUSE_FAIL = "0";
	
	public TryPayReturn result; 
	
	public boolean isTryRefuseSuccess()
	{
		// A refund counts as done for any non-blank code other than "0", so "I0000" passes too.
		return result != null && StringUtils.isNotBlank(result.ReturnVal) && !TRY_REFUSE_FAIL.equals(result.ReturnVal);
	}

	public boolean isTryPaySuccess()
	{
		return result != null && StringUtils.isNotBlank(result.ReturnVal) && TRY_PAY_SUCCESS.equals(result.ReturnVal);
	}

	public static class TryPayReturn
	{
		public String ReturnVal;

	}
}
