/*
 * Carries a single flag from order pre-verification that tells whether an ID card photo is needed.
 */
package com.selvavik.hotel.model;

public class OrderPreVerifyInfo extends BaseModel {

    /**
     * 是否需要身份证照片
     */
    private int needIdCard;

    public int getNeedIdCard() {
        return needIdCard;
    }

    public void setNeedIdCard(int needIdCard) {
        this.needIdCard = needIdCard;
    }
}
