/*
 * Holds the two values an Alipay authorization login returns, an auth code and a user id; Alipay's
 * reply handler fills it from the auth_code and alipay_open_id fields and passes it to
 * OnPayed.returnAlipayUserId.
 */
package com.selvavik.hotel.pay;

/**
 * @ClassName: AliPayLoginResult
 * @Description 存放授权登陆的结果
 */
public class AliPayLoginResult {

    private String auth_code;
    private String alipay_user_id;
    
    public AliPayLoginResult( String auth_code, String alipay_user_id) {
        this.auth_code = auth_code;
        this.alipay_user_id = alipay_user_id;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getAlipay_user_id() {
        return alipay_user_id;
    }

    public void setAlipay_user_id(String alipay_user_id) {
        this.alipay_user_id = alipay_user_id;
    }
    
}
