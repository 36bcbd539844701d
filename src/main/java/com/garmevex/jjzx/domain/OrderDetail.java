/*
 * Full order record with stay dates, contact, status, per-night prices, coupons and payment data.
 * canAliPay and canUnionPay decide whether an online payment option applies by combining a support
 * flag, the first letter of Status and PaymentStatus, whose values and labels come from
 * StatusPayment.
 */
package com.garmevex.jjzx.domain;

import cn.salesuite.saf.utils.StringUtils;

import java.util.List;

public class OrderDetail {
	public String ArrD;
	public String DepD;
	public String Address;
	public String UnitId;
	public String ResvId;
	public String HotelTel;
	public String HotelName;
	public String Contact;
	public String Tel;
	public String Status;// 首字母为状态码，如 R-预订中
	public String DT;
	public String Amount;
	public List<_DatePrices> DatePrices;
	public List<_CouponInfo> couponInfo;
	public String JianJie;

	public String City;
	public double Jingdu;// 经度
	public double Weidu;// 纬度
	public int IsSupportAlipry;// 1支持支付宝
	public int IsSupportUnionpay;// 1支持银联
	public int PaymentStatus;// 见 StatusPayment

	public static class _DatePrices {
		public String Date;
		public String DayPrice;
	}

	public static class _CouponInfo {
		public String CouponName;
		public String CouponCount;
		public String CouponAmount;
	}

	/**
	 * True only if Status is non-blank, starts with 'E' or 'R', IsSupportAlipry is 1 and
	 * PaymentStatus is TRY_PAY (0) or NOT_PAID (3). For example, Status "R", flag 1 and status 3
	 * give true, while PaymentStatus 1 gives false. An int field starts at 0, so an unset
	 * PaymentStatus reads as TRY_PAY.
	 */
	public boolean canAliPay() {
		boolean ret = false;
		String status = Status;
		if (!StringUtils.isBlank(status)) {
			char c0 = status.charAt(0);
			if (IsSupportAlipry == 1 && (c0 == 'E' || c0 == 'R') && (PaymentStatus == StatusPayment.TRY_PAY || PaymentStatus == StatusPayment.NOT_PAID)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Same rule as canAliPay, but checks IsSupportUnionpay instead.
	 */
	public boolean canUnionPay() {
		boolean ret = false;
		String status = Status;
		if (!StringUtils.isBlank(status)) {
			char c0 = status.charAt(0);
			if (IsSupportUnionpay == 1 && (c0 == 'E' || c0 == 'R') && (PaymentStatus == StatusPayment.TRY_PAY || PaymentStatus == StatusPayment.NOT_PAID)) {
				ret = true;
			}
		}
		return ret;
	}

	public String AliPayText;
	public String UnionPayText;

	public String RmtpName;
	public String RmtpId;
	public String ResvNum;


	public static class StatusPayment {
		public static final int TRY_PAY = 0;
		public static final int SUCCESS = 1;
		public static final int PAID_NOT_COMFIRMED = 2;
		public static final int NOT_PAID = 3;
		public static final int REFUND_NOT_COMFIRMED = 4;
		public static final int REFUND_SUCCESS = 5;
		public static final int TRY_REFUND = 6;

		/**
		 * Maps a payment code to its label; any value outside 0 to 6 gives "未知".
		 */
		public static String getDescription(int status) {
			String ret = "未知";
			switch (status) {
				case TRY_PAY:
					ret = "尝试支付";
					break;
				case SUCCESS:
					ret = "支付成功";
					break;
				case PAID_NOT_COMFIRMED:
					ret = "支付未确认";
					break;
				case NOT_PAID:
					ret = "未支付";
					break;
				case REFUND_NOT_COMFIRMED:
					ret = "退款未确认";
					break;
				case REFUND_SUCCESS:
					ret = "退款成功";
					break;
				case TRY_REFUND:
					ret = "尝试退款";
					break;
			}
			return ret;
		}
	}
}
