package com.selvavik.hotel.model;

public class UserBalanceTrade implements InnModel {
    public String color;//changeAmount字段的颜色[ff0000]red  green blue
    public String changeAmount;//变动的金额
    public String changeDesc;//变动描述
    /**
     * Kept as a string; nothing here parses or checks it.
     */
    public String time;//变动发生的时间
}
