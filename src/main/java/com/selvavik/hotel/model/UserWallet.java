/*
 * Wallet response that carries a list of ItemModel entries as walletList.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

/**
 * 功能 用户钱包信息
 */
public class UserWallet extends BaseModel {
    public ArrayList<ItemModel> walletList;
}
