/*
 * Downloads a theme APK for the AppTheme passed in the starting intent, and records it as the
 * current theme once the download reports completion. onStartCommand builds the target path as
 * filesDir/id/version.apk and drops the request if that path resolves outside filesDir. It then
 * runs NetworkManager's download on a worker thread. Progress comes back through mHandler, which
 * saves the shared appTheme field via ThemeHelper once the value reaches 100.
 */
package com.selvavik.hotel.theme;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.selvavik.hotel.pay.NetworkManager;
import com.selvavik.hotel.utility.Debug;

import java.io.File;
import java.io.IOException;

public class DownloadThemeApkService extends Service {

	private static final String TAG = "DownloadThemeApkService";

	public static final int HANDLER_CHECK_APK_URL = 1;

	/**
	 * Overwritten on each start and read later by mHandler, so a second start before the first
	 * download finishes changes which theme gets saved.
	 */
	ThemeResult.AppTheme appTheme;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if(intent.getSerializableExtra("appTheme")!=null) {

			appTheme = (ThemeResult.AppTheme) intent.getSerializableExtra("appTheme");

			final String url     = appTheme.getResource();
			final String id      = appTheme.getId();
			final String version = appTheme.getVersion();

			if(!TextUtils.isEmpty(url)) {
				File themeDir = getFilesDir();
				final File apkDir = new File(themeDir.getAbsolutePath() + File.separator + id);
				final String filesPath = apkDir + File.separator + version + ".apk";

				// Canonical paths resolve segments such as ".." in id or version, so an id of
				// "../x" gives a directory outside filesDir and the start is dropped.
				if(!isInsideDir(themeDir, apkDir) || !isInsideDir(themeDir, new File(filesPath))) {
					Debug.log("DownloadApkService", "Invalid theme path");
					return Service.START_NOT_STICKY;
				}

				apkDir.mkdirs();

				if(apkDir.exists()) {

					// Network access runs off the main thread, since Android disallows it there.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Debug.log("DownloadApkService", "Url:" + url);

							if (url != null) {
								boolean isStart = retrieveApkFromNet(DownloadThemeApkService.this, url, filesPath);
								if (!isStart) {
									Debug.log("DownloadApkService", "Service is not start...");
								}
							}

						}
					}).start();
				}
			}
		}
		return Service.START_NOT_STICKY;
	}

	private static boolean isInsideDir(File baseDir, File file) {
		try {
			// The trailing separator makes a sibling such as "files2" fail the prefix test against
			// "files/". It also rejects a path equal to the base itself, as an empty id produces.
			String base = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public boolean retrieveApkFromNet(Context context, String url, String filename) {
		boolean isDownLoadStart = false;
		try {
			NetworkManager networkManager = new NetworkManager(this);
			isDownLoadStart = networkManager.urlDownloadToFile(context, url, filename, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDownLoadStart;
	}

	/**
	 * Built during service construction with no explicit looper, so it binds to the main looper;
	 * msg.obj is read as a progress number.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 // 下载进度达到100时保存当前主题
			 if(Integer.parseInt(String.valueOf(msg.obj)) >= 100){
				 ThemeHelper.saveCurrentAppThemeToSP(getApplicationContext(),appTheme);
				 Debug.log("DownloadApkService","The ThemeList download completed");
			 }
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
