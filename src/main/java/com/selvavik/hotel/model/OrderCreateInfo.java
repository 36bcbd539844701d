/*
 * A data bean for the order-creation answer: BaseModel's stat and msg, the inner and outer ids, a
 * numeric state with its text, the payment data typed as Order.PayInfo, and a nested BasicInfo
 * with price and rank.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;

/**
 * Answer of /order/v1/create: the new order's ids, state and payment data.
 */
public class OrderCreateInfo extends BaseModel {
	private String innerId;
	private String outId;
	/**
	 * Numeric state code; statusDesc carries the text to show for it.
	 */
	private int status;
	private String statusDesc;
	private Order.PayInfo payInfo;
	private BasicInfo basicInfo;

	public String getInnerId() {
		return innerId;
	}

	public void setInnerId(String innerId) {
		this.innerId = innerId;
	}

	public String getOutId() {
		return outId;
	}

	public void setOutId(String outId) {
		this.outId = outId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public Order.PayInfo getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(Order.PayInfo payInfo) {
		this.payInfo = payInfo;
	}

	public BasicInfo getBasicInfo() {
		return basicInfo;
	}

	public void setBasicInfo(BasicInfo basicInfo) {
		this.basicInfo = basicInfo;
	}

	/**
	 * The order's total price and the user rank it was booked with.
	 */
	public static class BasicInfo implements Serializable {
		/**
		 * Public fields read and written directly, with no accessors. Both are kept as text, so a
		 * caller must parse price_total before any arithmetic.
		 */
		public String price_total;
		public String userrank;
	}
}
