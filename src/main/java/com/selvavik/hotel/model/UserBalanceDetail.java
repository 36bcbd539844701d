/*
 * Balance detail response: a more-details flag plus a list of UserBalanceTrade entries.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class UserBalanceDetail extends BaseModel {
    public int isDetail;//是否有更多详情
    public ArrayList<UserBalanceTrade> change;
}
