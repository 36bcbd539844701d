/*
 * Stand-in for the Alipay payment service that an installed Alipay app (the wallet or the
 * quick-pay plugin) offers for binding. connect gives the service of an installed app, or null
 * when that app is not installed. Nothing is paid and nobody signs in here: every payment answers
 * resultStatus={6001} (cancelled by the user) unless a test sets another answer with
 * setPayResult, and every sign-in does the same unless a test calls setAuthResult. Each request
 * is kept in getRequests().
 */
package com.alipay.android.app;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AlixPayService {

	public static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	private static volatile String payResult = CANCELLED;
	private static volatile String authResult = CANCELLED;
	private static final List<String> requests = new ArrayList<String>();

	private AlixPayService() {
	}

	public static IAlixPay connect(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return new IAlixPay() {
			@Override
			public String Pay(String orderInfo) {
				record(orderInfo);
				return payResult;
			}

			@Override
			public String Auth(String authInfo) {
				record(authInfo);
				return authResult;
			}
		};
	}

	/**
	 * For tests: the result text of the payments that follow.
	 */
	public static void setPayResult(String result) {
		payResult = result;
	}

	/**
	 * For tests: the result text of the sign-ins that follow.
	 */
	public static void setAuthResult(String result) {
		authResult = result;
	}

	/**
	 * For tests: every request string, oldest first.
	 */
	public static List<String> getRequests() {
		return requests;
	}

	/** The answer to a request of the Alipay SDK: a sign-in (trust_login) or a payment. */
	public static String answer(String request) {
		record(request);
		return request != null && request.contains("trust_login") ? authResult : payResult;
	}

	private static void record(String request) {
		synchronized (requests) {
			requests.add(request);
		}
	}
}
