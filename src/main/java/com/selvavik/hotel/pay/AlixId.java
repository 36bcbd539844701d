package com.selvavik.hotel.pay;

/**
 * <p>
 * 类 名：AlixId.java
 * </p>

 */
public final class AlixId {

    public final static int BASE_ID = 0;
    
    public final static int RQF_PAY = 1;// 支付
    
    public final static int RQF_INSTALL_CHECK = 2;

}
