/*
 * Stand-in for the Alipay payment service's interface: the service that the Alipay wallet and the
 * quick-pay plugin run for other apps (reached through AlixPayService.connect). A request string
 * goes in; Alipay's result text, resultStatus={..};memo={..};result={..}, comes out once the user
 * is done, so a call blocks.
 */
package com.alipay.android.app;

public interface IAlixPay {

	/**
	 * Runs a payment for the signed order info.
	 */
	String Pay(String orderInfo);

	/**
	 * Runs a sign-in authorization for the signed auth info.
	 */
	String Auth(String authInfo);
}
