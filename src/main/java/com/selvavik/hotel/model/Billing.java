/*
 * Holds thirteen String fields, each with a matching getter and setter that only read or write it.
 * No value is parsed, validated or converted here.
 */
package com.selvavik.hotel.model;

public class Billing implements InnModel {
    private String amAccountID;
    private String customerID;
    private String cardNO;
    private String direction;
    /**
     * Amounts are strings, so any arithmetic needs parsing by the caller, and null or non-numeric
     * text passes through unchanged.
     */
    private String amounts;
    private String amountLefts;
    /**
     * Dates are kept as raw strings; this class enforces no format on them.
     */
    private String failDate;
    private String cumulativeDesc;
    private String source;
    /**
     * A free string; this class defines no set of allowed values.
     */
    private String status;
    private String createTime;
    private String orderID;
    /**
     * Declared last, but its getter and setter come first in the class.
     */
    private String innerId;

    public String getInnerId() {
        return innerId;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    public String getAmAccountID() {
        return amAccountID;
    }

    public void setAmAccountID(String amAccountID) {
        this.amAccountID = amAccountID;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCardNO() {
        return cardNO;
    }

    public void setCardNO(String cardNO) {
        this.cardNO = cardNO;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getAmounts() {
        return amounts;
    }

    public void setAmounts(String amounts) {
        this.amounts = amounts;
    }

    public String getAmountLefts() {
        return amountLefts;
    }

    public void setAmountLefts(String amountLefts) {
        this.amountLefts = amountLefts;
    }

    public String getFailDate() {
        return failDate;
    }

    public void setFailDate(String failDate) {
        this.failDate = failDate;
    }

    public String getCumulativeDesc() {
        return cumulativeDesc;
    }

    public void setCumulativeDesc(String cumulativeDesc) {
        this.cumulativeDesc = cumulativeDesc;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
