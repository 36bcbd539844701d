/*
 * Downloads an installer for Alipay's secure-pay component and opens it, reporting progress in one
 * status-bar notification. onStartCommand posts the notification and starts a worker thread that
 * asks the update endpoint for a download URL through checkNewUpdate, sendCheckNewUpdate and
 * sendRequest, then, if a URL comes back, downloads it into the app cache through NetworkManager.
 * Results come back to mHandler on the main thread: first the URL check, then progress
 * percentages, and at 100 the file is made readable and the package installer is opened.
 */
package com.selvavik.hotel.pay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAlipayService extends Service{
	private static final String TAG = "DownloadAlipayService";
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	String cachePath;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		File cacheDir = getCacheDir();
		// Every run targets the same cache file name, which the install intent later points at.
		cachePath = cacheDir.getAbsolutePath() + "/temp.apk";
		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		updateNotification.contentIntent = contentIntent;
        updateNotification.icon = R.drawable.logo;
        updateNotification.tickerText = "开始下载";
        updateNotification.setLatestEventInfo(this, "下载支付宝快捷支付", "正在准备下载...", null);
        // Notification id 0 is reused by every later notify call, so each update replaces this one
        // in place.
        updateNotificationManager.notify(0, updateNotification);
        new Thread(new Runnable() {
        	@Override
        	public void run() {
        		String newApkdlUrl = checkNewUpdate(null);
        		Debug.log(TAG, "newApkdlUrl:" + newApkdlUrl);
        		Message message = new Message();
        		message.what = HANDLER_CHECK_APK_URL;
        		message.obj = newApkdlUrl;
        		// Sent before the download starts so the notification shows 0% or a failure text;
        		// a null obj means no URL was obtained.
        		mHandler.sendMessage(message);
        		if (newApkdlUrl != null) {
        			retrieveApkFromNet(DownloadAlipayService.this, newApkdlUrl, cachePath);
        		}
        	}
        }).start();
		// If the process is killed, the system does not recreate the service, so an interrupted
		// download is not resumed.
		return START_NOT_STICKY;
	}
	
	/**
	 * Returns the URL only when needUpdate equals true in any letter case; a null response or
	 * missing key throws inside the try and yields null.
	 */
	public String checkNewUpdate(PackageInfo packageInfo) {
		String updateUrl = null;
		try {
			String versionName = "1.0.0";
			JSONObject resp = sendCheckNewUpdate(versionName);
			if (resp.getString("needUpdate").equalsIgnoreCase("true")) {
				updateUrl = resp.getString("updateUrl");
			} else {
				updateUrl = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return updateUrl;
	}
	
	/**
	 * Sends {action:update, data:{platform:android, version, partner}} with an empty partner.
	 */
	public JSONObject sendCheckNewUpdate(String versionName) {
		JSONObject objResp = null;
		try {
			JSONObject req = new JSONObject();
			req.put("action", "update");

			JSONObject data = new JSONObject();
			data.put("platform", "android");
			data.put("version", versionName);
			data.put("partner", "");

			req.put("data", data);

			objResp = sendRequest(req.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objResp;
	}
	
	public static final String server_url = "https://msp.alipay.com/x.htm";
	/**
	 * Returns null when sending or JSON parsing fails, which checkNewUpdate relies on its try
	 * block to absorb.
	 */
	public JSONObject sendRequest(String content) {
		NetworkManager networkManager = new NetworkManager(this);
		JSONObject jsonResponse = null;
		try {
			String response;
			synchronized (networkManager) {
				response = networkManager.SendAndWaitResponse(content, server_url);
			}
			jsonResponse = new JSONObject(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonResponse != null) {
			Debug.log(TAG, jsonResponse.toString());
		}
		return jsonResponse;
	}
	
	public boolean retrieveApkFromNet(Context context, String strurl, String filename) {
		boolean bRet = false;
		try {
			NetworkManager networkManager = new NetworkManager(this);
			// mHandler is passed so the download can post its progress messages to it.
			bRet = networkManager.urlDownloadToFile(context, strurl, filename, mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static final int HANDLER_CHECK_APK_URL = 1;
	public static final int HANDLER_DOWNLOAD_UPDATE = 2;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if( msg.what == HANDLER_CHECK_APK_URL ){
        		// no download address: the check failed
        		updateNotification.setLatestEventInfo(DownloadAlipayService.this, "下载支付宝快捷支付", msg.obj == null ? "下载失败" : "0%", null);
        		updateNotificationManager.notify(0, updateNotification);
        	}else{
        		// Any message other than the URL check is taken as progress; obj must be an
        		// integer or its string form, e.g. 42 shows 42%.
        		int per = Integer.parseInt( String.valueOf( msg.obj ) );
        		if( per >= 100 ){
        			String text = "下载完成，点击安装";
        			try {
        				 // Mode 644 makes the file in the private cache readable by other apps,
        				 // which the package installer needs to open it.
        				 String command = "chmod 644 " + cachePath;
        		         Runtime runtime = Runtime.getRuntime();  
        		         runtime.exec(command);   
					} catch (IOException e) {
						e.printStackTrace();
					}
        			Intent intent = new Intent(Intent.ACTION_VIEW);
        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			// The APK MIME type on a file URI lets the system route the intent to the
        			// package installer.
        			intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
        			// One-shot, so tapping the finished notification opens the installer at most
        			// once; auto-cancel also removes the notification on that tap.
        			PendingIntent contentIntent = PendingIntent.getActivity( 
        					DownloadAlipayService.this, 
		                     0,
		                     intent, 
		                     PendingIntent.FLAG_ONE_SHOT );
        			updateNotification.setLatestEventInfo(DownloadAlipayService.this, 
		                 		"下载支付宝快捷支付", text,contentIntent);
        			updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
	                updateNotificationManager.notify(0, updateNotification);
	                // 安装APP
        			startActivity(intent);
        		}else{
        			String text = per + "%";
        			updateNotification.setLatestEventInfo(DownloadAlipayService.this, 
		                		"下载支付宝快捷支付", text, null);
        			updateNotificationManager.notify(0, updateNotification);
        		}
        	}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
