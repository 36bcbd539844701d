/*
 * Holds the outcome flag, content and signature of a sign request.
 */
package com.selvavik.hotel.model;

public class SignResult extends BaseModel{
    public boolean isSuccess;
    public String content;
    public String sign;
}
