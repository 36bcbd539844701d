/*
 * Installs crash reporting for the app: on any uncaught exception the stack trace is rendered to
 * text, stored in the shared GlobalExceptionInfo, and uploaded by a background task. After that
 * the process is killed. The uploaded JSON body carries OS version, device type and the trace, and
 * the URL carries an MD5 signKey of that body. A separate routine can also write the trace to a
 * log file on external storage or in the app cache directory.
 */
package com.garmevex.jjzx.exception;

import android.content.Context;
import android.os.Environment;

import cn.salesuite.saf.http.rest.HttpResponseHandler;
import cn.salesuite.saf.http.rest.RestClient;
import cn.salesuite.saf.http.rest.RestException;
import cn.salesuite.saf.http.rest.UrlBuilder;
import cn.salesuite.saf.utils.AsyncTaskExecutor;

import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.app.BaseAsyncTask;
import com.garmevex.jjzx.app.JJZXApp;
import com.garmevex.jjzx.config.APIConstant;
import com.garmevex.jjzx.util.AppUtil;
import com.garmevex.jjzx.util.Md5Encrypt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Handler to fall back to. It is either passed in or captured from the thread default at
	 * construction time.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	/**
	 * Shared report object; collectCrashExceptionInfo fills its stack_trace, and SaveLogTask and
	 * writeToSDCard read it.
	 */
	private GlobalExceptionInfo info;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler, GlobalExceptionInfo info) {
		defaultExceptionHandler = pDefaultExceptionHandler;
		this.info = info;
	}

	/**
	 * Captures whatever default handler is installed at construction time, so it must be built
	 * before Thread.setDefaultUncaughtExceptionHandler replaces it.
	 */
	public DefaultExceptionHandler(GlobalExceptionInfo info, Context context) {
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		this.info = info;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns true for every input, so this condition is always false and the
		// else branch runs: the fallback handler is not reached and the process ends.
		if (!handleException(ex) && defaultExceptionHandler != null) {
			defaultExceptionHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Waits 500 ms before killing the process; an interruption only shortens the wait.
				Thread.sleep(500);
			} catch (InterruptedException e) {

			}
			android.os.Process.killProcess(android.os.Process.myPid());
			// Exit status 10 applies only if killProcess has not already ended the process.
			System.exit(10);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex != null) {
			collectCrashExceptionInfo(ex);
		}
		return true;
	}

	/**
	 * The stack trace must be stored in info before sendToServer, because SaveLogTask reads
	 * info.stack_trace when it builds the request body.
	 */
	private void collectCrashExceptionInfo(Throwable ex) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		ex.printStackTrace(printWriter);
		info.stack_trace = result.toString();

		printWriter.close();

		// 发送消息到服务器上
		sendToServer();
	}

	private void sendToServer() {
		// 启动线程写
		AsyncTaskExecutor.executeAsyncTask(new SaveLogTask());
	}

	/**
	 * <p>
	 * Title: writeToSDCard
	 * </p>
	 * <p>
	 * Description: 写在手机的SD卡
	 * </p>
	 */
	private void writeToSDCard() {
		// Prefers external storage when it is mounted; otherwise it uses the app cache directory.
		File exceptionDir = null;
		// 先检测sdcard
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			exceptionDir = new File(Environment.getExternalStorageDirectory(), "/jjzx/logs");
		} else {
			exceptionDir = JJZXApp.getInstance().getCacheDir();
		}
		// 没有就要重建
		if (!exceptionDir.exists()) {
			// If the external log folder cannot be created, it falls back to the cache directory,
			// creating it when absent.
			boolean isOk = exceptionDir.mkdirs();
			if (!isOk) {
				exceptionDir = JJZXApp.getInstance().getCacheDir();
				if (!exceptionDir.exists()) {
					exceptionDir.mkdirs();
				}
			}
		}
		try {
			File saveFile = new File(exceptionDir, "logs.txt");
			// FileOutputStream without append truncates, so each call replaces logs.txt with only
			// the latest trace.
			FileOutputStream fos = new FileOutputStream(saveFile);
			fos.write(info.stack_trace.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads the crash report. The response callbacks are empty and an IOException is swallowed,
	 * so the task returns 1 whatever the outcome.
	 */
	class SaveLogTask extends BaseAsyncTask<String, String[], Integer>{

		@Override
		protected Integer onExecute(String... params) {
			try {
				JSONObject postBody = new JSONObject();
				postBody.put("osVersion", JJZXApp.getInstance().osVersion);
				postBody.put("mobileType", JJZXApp.getInstance().mobileType);
				postBody.put("logContent", info.stack_trace);
				// The API version for this endpoint is "2.0", and signKey is the MD5 of the same
				// JSON body that is posted.
				UrlBuilder builder = AppUtil.getUrlBuilder(new UrlBuilder(APIConstant.SAVE_LOG), "2.0");
				builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(postBody));
				final String urlString = builder.buildUrl();
				RestClient.post(urlString, postBody, new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
					}

					@Override
					public void onFail(RestException error) {
					}

				});
			} catch (IOException e) {
			}
			return 1;
		}
		
	}

}
