/*
 * Order summary used in lists, with hotel, status, dates, ids, delete and payment flags.
 * ResvStates holds the status as a String, and OrderStatus maps each status to a one-letter code.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;

public class Order implements Serializable {

	private static final long serialVersionUID = 12L;

    /**
     * getValue returns the letter; for example ACCEPTED gives "E" and ORDERING gives "R", the same
     * first letters that OrderDetail accepts for payment.
     */
    public enum OrderStatus {
        CANCELLED("C"), //已取消
        ACCEPTED("E"), //已接单
        CHECKED_IN("I"), //已入住
        REJECTED("J"), //已拒绝
        NO_SHOW("N"), //未到店
        CHECKED_OUT("O"), //已离店
        ORDERING("R"), //预订中[待确认]
        VALID("V"), //有效的
        DELETED("D"), //已删除
        ;

        private OrderStatus(String code) {
            value = code;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }

	public int Brand;
    public String HotelName; //酒店名字
    public String ResvStates; //订单状态
    public String DT; //订单时间
    public String ArrD; //抵达
    public String DepD; //离开
    public String ResvId; //订单ID
    public String UnitId; //酒店ID
    public int IsDelete; // 删除标识
	public int PaymentStatus;// 支付状态
	public String IsSupportAlipry;
	public String IsSupport99Bill;
}
