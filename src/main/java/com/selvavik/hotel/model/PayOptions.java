/*
 * Pairs the two payment option sets with extra key-value parameters.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class PayOptions extends BaseModel {
    public ArrayList<KeyValueModel> params;

    /**商城的支付选项*/
    public PayOption innmallPay;

    /**我们网站的支付选项*/
    public PayOption hotelwebpay;


}
