/*
 * Order submission response; result gives a message, the reservation id and a ReturnVal status
 * code.
 */
package com.garmevex.jjzx.domain;

public class SubmitOrderResponse extends HttpResponse {

	public SimpleOrder result;
	
	public class SimpleOrder {
		public String Message;
		public String ResvId;
		public String ReturnVal;//0001：订单提交成功
									//0002：无房，提交失败！
									//0003：欺诈
									//0004：异常错误
	}
}
