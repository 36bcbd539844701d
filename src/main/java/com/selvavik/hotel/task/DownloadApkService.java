/*
 * Downloads an update APK named in a CheckVersionBean, tracks progress in a single notification,
 * and opens the installer when finished. A worker thread started by onStartCommand passes mHandler
 * to NetworkManager.urlDownloadToFile, and mHandler turns progress messages into notification
 * text. At 100 it checks the file against this app's package name and signatures. A failed start
 * or a mismatch shows a failure text and stops the service.
 */
package com.selvavik.hotel.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.selvavik.hotel.pay.NetworkManager;
import com.selvavik.hotel.protocol.model.CheckVersionBean;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

import java.io.File;
import java.util.Arrays;

public class DownloadApkService extends Service {

	private static final String TAG = "DownloadApkService";
	/**
	 * Message code for the initial 0% notification; any other what value is treated as a progress
	 * message.
	 */
	public static final int HANDLER_CHECK_APK_URL = 1;  
	private NotificationManager notificationManager = null;  
	private Notification updateNotification = null; 
	
	/**
	 * Built from the app name when the service is instantiated and used as the title of every
	 * notification update.
	 */
	String downtext =  "下载" + InnmallApp.getInstance().getString(R.string.app_name);
	String cachePath;
	String url;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CheckVersionBean bean = (CheckVersionBean)intent.getSerializableExtra("bean");
		// A missing bean or url ends the command with no notification and no download.
		if(bean == null || TextUtils.isEmpty(bean.url)){
			return START_NOT_STICKY;
		}
		url = bean.url;
		File cacheDir = getCacheDir();
		// For example, server_version "6.1.0" gives cacheDir/innMall_6.1.0.apk, so each version
		// downloads to its own file.
		cachePath = cacheDir.getAbsolutePath() + "/innMall_"+bean.server_version+".apk";
		notificationManager = (NotificationManager) this  
				.getSystemService(NOTIFICATION_SERVICE);  
		updateNotification = new Notification();  
		PendingIntent contentIntent = PendingIntent.getActivity(this,0, new Intent(), 0);  
		updateNotification.contentIntent = contentIntent;
		updateNotification.icon = R.drawable.logo; // 设置下载图标 
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(DownloadApkService.this, "下载更新包",  "正在准备下载...",null);  
		notificationManager.notify(0,updateNotification); 
		new Thread(new Runnable() {  
			public void run() {  
				Debug.log(TAG, "Url:"+url);  
				Message message = new Message();  
				message.what = HANDLER_CHECK_APK_URL;  
				mHandler.sendMessage(message);  
				if (url != null) { 
					boolean isStart = retrieveApkFromNet(DownloadApkService.this ,url,cachePath);
			        if(!isStart){
			        	updateNotification.setLatestEventInfo(DownloadApkService.this,  
			        			downtext, "下载失败", null);  
			        	notificationManager.notify(0,  updateNotification);
			        	DownloadApkService.this.stopSelf();
			        }
				}  
			}  
		}).start(); 
		return START_NOT_STICKY;
	}
	
	/**
	 * Created with the no-argument constructor during service construction, so it uses the main
	 * thread's looper and messages from the worker thread are handled there.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HANDLER_CHECK_APK_URL)
			{
				updateNotification.setLatestEventInfo(DownloadApkService.this,
						downtext, "0%", null);  
				notificationManager.notify(0, updateNotification); 
			}
			else{
				// msg.obj must render as an integer percent: 42 shows "42%", while 100 or more
				// triggers verification and install.
				int per = Integer.parseInt(String.valueOf(msg.obj));
				if(per>=100)
				{
					/**
					 * download complete ,go to install
					 * */
					String text = "下载完成，点击安装";
					File apkFile = new File(cachePath);
					// A downloaded file that is not this package, or is signed with different
					// certificates, is deleted and never offered for install.
					if (!hasSameSignature(cachePath)) {
						apkFile.delete();
						updateNotification.setLatestEventInfo(DownloadApkService.this,
								downtext, "下载失败", null);
						notificationManager.notify(0, updateNotification);
						try {
							DownloadApkService.this.stopSelf();
						} catch (Exception e) {
						}
						return;
					}
					 // Making the file readable by all lets the package installer, a separate
					 // process, read it from this app's private cache.
					 try{
	                  	
		                   // 修改文件权限  
		                   apkFile.setReadable(true, false);
					        }catch(SecurityException e){
				          e.printStackTrace();  
				        }
					 Intent intent = new Intent(Intent.ACTION_VIEW);  
				     // Required because startActivity is called from a Service, not from an
				     // Activity.
				     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				     // 下载文件的绝对路径  
				     intent.setDataAndType(Uri.parse("file://"+ cachePath), "application/vnd.android.package-archive");  
				     // FLAG_ONE_SHOT lets this intent fire only once, and the auto-cancel flag set
				     // below removes the notification when it is tapped.
				     PendingIntent pi = PendingIntent.getActivity(DownloadApkService.this,0, intent,PendingIntent.FLAG_ONE_SHOT);  
				     updateNotification.setLatestEventInfo(DownloadApkService.this,
				            downtext, text, pi);  
				     updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				     notificationManager.notify(0, updateNotification); 
				            /**
				             * 已经下载完成，直接去安装
				             * */
				            startActivity(intent); 
				            try {
				            	DownloadApkService.this.stopSelf();
							} catch (Exception e) {
							}
				}
				else{
					 String text = per + "%";  
				     updateNotification.setLatestEventInfo(DownloadApkService.this,  
				            downtext, text, null);  
				     notificationManager.notify(0, updateNotification);
				}
				}
		}
		
	};
	
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// An unparsable archive returns null here, so a corrupt or partial download fails the
			// check.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns false when urlDownloadToFile reports false or throws; the exception is only printed.
	 */
	public boolean retrieveApkFromNet(Context context,String url, String filename) {
		boolean isDownLoadStart = false;
		try {
			NetworkManager manager = new NetworkManager(DownloadApkService.this);
			isDownLoadStart = manager.urlDownloadToFile(context, url, filename, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDownLoadStart;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
