package com.selvavik.hotel.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds the app that takes an Alipay payment: the Alipay wallet or the quick-pay plugin
 * (支付宝快捷支付), and installs the plugin when neither is there.
 */
public class MobileSecurePayHelper {

	static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
	static final String MSP_PACKAGE = "com.alipay.android.app";

	Activity activity;

	public MobileSecurePayHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when the wallet or the plugin is installed, so a payment can run.
	 */
	public boolean detectMobile_sp() {
		return isAlipayExist() || isMobile_spExist();
	}

	public boolean isAlipayExist() {
		return isInstalled(ALIPAY_PACKAGE);
	}

	public boolean isMobile_spExist() {
		return isInstalled(MSP_PACKAGE);
	}

	/**
	 * Downloads the plugin and opens its installer, with progress in a notification.
	 */
	public void installAlipay() {
		activity.startService(new Intent(activity, DownloadAlipayService.class));
	}

	private boolean isInstalled(String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
