/*
 * Registers the crash handler for the process. It snapshots app package data and device details
 * into a GlobalExceptionInfo and starts a named HandlerThread with a Handler on its looper. It
 * then installs a DefaultExceptionHandler as the default handler, which wraps whatever default was
 * set before. Both static fields are replaced on every register call.
 */
package com.garmevex.jjzx.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.garmevex.jjzx.app.JJZXApp;

import java.util.Calendar;

public class GlobalExceptionHandler {
	private static Handler handler;
	private static HandlerThread handlerThread;

	public static void register(Context context, String activityName) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		// The report is filled once at registration, so date_time is the registration moment, not
		// the crash time.
		GlobalExceptionInfo info = new GlobalExceptionInfo();
		try {
			// All fields sit in one try, so a NameNotFoundException leaves the model, OS release,
			// device id and time unset as well.
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			info.appVersion = packInfo.versionName;
			info.appName = packInfo.packageName;

			info.phoneModel = Build.MODEL;
			info.phone_plateform_Version = Build.VERSION.RELEASE;
			info.imei = JJZXApp.getInstance().deviceid;
			info.date_time = Calendar.getInstance().getTimeInMillis();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 创建异步线程
		handlerThread = new HandlerThread(activityName); 
		// The thread must be started before getLooper, which is why start comes first.
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());

		// 设置全局的异常处理器
		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(info, context));
	}

	public static void register(Context context) {
		// The context's class name becomes the HandlerThread's name.
		register(context, context.getClass().getName());
	}

}
