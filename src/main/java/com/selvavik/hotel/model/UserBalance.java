package com.selvavik.hotel.model;

import java.util.ArrayList;

/**
 * 功能：用户余额信息
 */
public class UserBalance extends BaseModel {
    public String balance;//余额
    public String balanceDesc;//余额描述
    public String symbol;//余额单位

    /**
     * Stays null unless assigned, so check it before iterating.
     */
    public ArrayList<RechargeWays> rechargeWays;//充值方式

    public static class RechargeWays implements InnModel {
        public String color;//[FF0000]red  blue

        public String description;  //[图标]10000入住六节点had

        public String way;//[充值方式]
    }
}
