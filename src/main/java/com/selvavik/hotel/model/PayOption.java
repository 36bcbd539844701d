/*
 * Describes one set of payment choices: a title, the amount and number, and the pay types offered.
 * Each pay type can report whether its type is among the handled ones.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class PayOption implements InnModel {
    public static final String PAYTYPE_ALIPAY = "alipay";//支付宝app
    public static final String PAYTYPE_BALANCE = "balance";//余额支付
    public static final String PAYTYPE_ALIWAP = "alipay_wap";//支付宝wap
    public static final String PAYTYPE_ALIWWW = "alipay_www";//支付宝www
    public static final String PAYTYPE_WEIXIn="wxpay";//微信支付
    public static final String PAYTYPE_UNIONPAY="unionpay";//银联支付

    public String title;
    public ArrayList<PayType> payTypes;
    public String pay_amount;
    public String paynum;
    public String cancel_notice;

    public static class PayType implements InnModel {
        public String type;
        public String value;
        public String name;
        public String count;
        public String cancel_notice;


        /**
         * True only when type equals one of the six PAYTYPE constants; a null or unknown type
         * gives false.
         */
        public boolean isPayTypeSupport()
        {
            return TextUtils.equals(type, PayOption.PAYTYPE_ALIPAY)||TextUtils.equals(type, PayOption.PAYTYPE_BALANCE)||
            TextUtils.equals(type, PayOption.PAYTYPE_ALIWAP)||TextUtils.equals(type, PayOption.PAYTYPE_ALIWWW)||
            TextUtils.equals(type, PayOption.PAYTYPE_WEIXIn)||TextUtils.equals(type,PayOption.PAYTYPE_UNIONPAY);

        }

    }


}
