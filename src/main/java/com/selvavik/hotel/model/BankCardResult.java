/*
 * Holds a history list of cards, each given only by a card number string and a bank name string.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class BankCardResult extends BaseModel {
    public ArrayList<BankCard> history;

    public static class BankCard implements InnModel {
        public String cardno;
        public String bankname;
    }
}
