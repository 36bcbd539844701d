/*
 * Wraps the card number and password returned by registration.
 */
package com.selvavik.hotel.model;

public class RegisterResult extends BaseModel{
    public Result result;

    public static class Result implements InnModel {
        public String cardno;
        public String password;
    }


}
