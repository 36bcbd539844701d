package com.alipay.android.msp;

/**
 * The merchant's keys for Alipay sign-in. The private key is the merchant's secret and is not in
 * the tree: it is a placeholder, with which no sign can be made.
 */
public class Keys {
	public static final String PRIVATE = "YOUR_ALIPAY_PRIVATE_KEY";
}
