package com.selvavik.hotel.model;

/**
 * 功能：微信支付参数
 */
public class WeixinPayParam extends BaseModel {
 
    public String partnerid;//商户号
    
    public String prepay_id;//预支付交易号

    public String noncestr;//随机字符串
    public String timestamp;// 时间戳
    /**
     * Named wxpackage because package is a reserved word in Java.
     */
    public String wxpackage;

    public String sign;//签名
}
