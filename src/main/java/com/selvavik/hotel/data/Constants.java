/*
 * Process-wide static settings and session state: fixed keys and scene names, screen metrics,
 * network and device identifiers, and the user's token and uid. Most fields are public and
 * writable. In this class, setToken and setUid are the writers, and each saves the new value
 * through Preferences before it updates the static field. haveAccount decides yes or no from TOKEN
 * alone.
 */
package com.selvavik.hotel.data;

import android.text.TextUtils;

import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.registerMipushAlias;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

public class Constants {

	public static final String[] BRANDS = new String[] {
			"如家", "汉庭", "锦江之星", "速8", "格林豪泰", "布丁", "莫泰", "7天", "银座佳驿", "维也纳" };

	public static String HOST = "http://devunion.example";

	public static final String platform = "Android";
	public static final String PHOTO_CACHE = "innmall";

	public static final String SHARED_PREFER = "su_shared_setting";

	// 场景
	public static final String SCENE_BUSINESS = "official";
	public static final String SCENE_LVOE = "appointment";
	public static final String SCENE_TRAVEL = "travel";
	public static final String SCENE_OTHER = "default";

	/**
	 * Expected to hold one of the SCENE_ values above; nothing here sets it.
	 */
	public static String scene;

	public static String SOURCE = "";   //默认为空 

	public static String TOKEN;

	public static String PUSH_TOKEN;

	public static String VERSION_SHOWN;
	public static String CLIENT_VERSION;
	public static String appName;

	public static boolean DEBUG = false;
	public static final boolean DEBUG_PARSER = false;
	public static final String IMAGE_CACHE = "cache";
	public static final String CACHE_ROOT = ".com.innmall";
	public static final String CACHE_BASE = "hotelmanager";

	public static float scaledDensity;
	public static float density;
	public static int densityDpi;

	public static int DEVICE_HEIGHT;
	public static int DEVICE_WIDTH;

	

	public static String netType;

	public static String uid;
	public static String phone;
	public static String password;
	public static String p;

	public static String imei = "";
	public static String uuid;

	public static String imsi = "";
	public static String mac = "";
	public static String BRAND;
	public static String ptype = "";
	public static String userTel = "";

	public static boolean setup = false;
	public static boolean setupParam = false;
	
	/**
	 * 更新 token
	 * 
	 * @param token
	 */
	
	public static void setToken(String token) {
		// Empty or unchanged tokens are ignored, with no log entry and no write. A new token is
		// logged, saved under the "token" key, and then kept in TOKEN.
		if (TextUtils.isEmpty(token) || TextUtils.equals(token, TOKEN)) {
			return;
		}
		Debug.error("Constants", Util.linkString("token change from", TOKEN, "to:", token));
		
	
		Preferences.saveString(InnmallApp.getInstance(), "token", token);

		TOKEN = token;
	}

	/**
	 * 更新 uid
	 * 
	 * @param UID
	 */
	public static void setUid(String UID) {
		// Uses the same skip rule as setToken, with the key "uid". The push task further down is
		// queued only when the uid really changes.
		if (TextUtils.equals(uid, UID) || TextUtils.isEmpty(UID)) {
			return;
		}
		Debug.error("Constants", Util.linkString("uid change from", uid, "to:", UID));
	
		Preferences.saveString(InnmallApp.getInstance(), "uid", UID);

		uid = UID;

		// 用户变更时重新注册推送别名
		TaskManager.getInstance().executeTask( new registerMipushAlias());
		
	}

	   public static boolean haveAccount(){
		   boolean flag = false;
		   // Counts as an account only when TOKEN is non-empty and does not start with "device".
		   // For example, "device123" gives false and "abc" gives true.
		   if(!TextUtils.isEmpty(TOKEN)&&!TOKEN.startsWith("device")){
			   flag = true;
		   }
		   return flag;
	   }

}
