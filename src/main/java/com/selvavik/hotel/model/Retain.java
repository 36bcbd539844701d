/*
 * Holds retention prompt data (text, time, button label and booking type) and defines equality
 * over all four.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

public class Retain implements InnModel {
    private String retainText;
    private String retainTime;


    private String button;

    private int bookingType;

    public int getBookingType() {
        return bookingType;
    }

    public void setBookingType(int bookingType) {
        this.bookingType = bookingType;
    }

    public String getRetainText() {
        return retainText;
    }

    public void setRetainText(String retainText) {
        this.retainText = retainText;
    }

    public String getRetainTime() {
        return retainTime;
    }

    public void setRetainTime(String retainTime) {
        this.retainTime = retainTime;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    /**
     * Compares the booking type and the three strings, where TextUtils.equals treats two nulls as
     * equal. An argument that is not a Retain goes to Object.equals, which is false here because o
     * is not this.
     */
    @Override
    public boolean equals(Object o) {
        if (o != this) {
            if (o instanceof Retain) {
                Retain to = (Retain) o;
                return to.getBookingType() == getBookingType() && TextUtils.equals(to.getRetainTime(), getRetainTime()) && TextUtils.equals(to.getRetainText(), getRetainText()) && TextUtils.equals(to.getButton(), getButton());
            }
            return super.equals(o);
        }
        return true;
    }
}
