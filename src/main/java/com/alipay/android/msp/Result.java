package com.alipay.android.msp;

/**
 * The last answer of the Alipay SDK, and its status in words.
 */
public class Result {
	public static String sResult;

	/** The answer's memo, or its status code when it has none. */
	public static String getResult() {
		AlixPayResult result = new AlixPayResult(sResult);
		return result.statusCode + ": " + result.statusMessage;
	}
}
