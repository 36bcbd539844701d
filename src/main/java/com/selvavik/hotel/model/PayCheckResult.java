/*
 * Result of a payment check: the applied coupon, display content, the final price and the list of
 * available coupons.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class PayCheckResult extends BaseModel{
    public String couponCode;
    public String couponValue;
    public String content;
    public String finalPrice;
    public ArrayList<CouponInfo> coupons;

    public static class CouponInfo implements InnModel{
        public String title;
        public String couponCode;
        public String couponValue;
        public String ruleDesc;
        public String expireDate;
    }


}
