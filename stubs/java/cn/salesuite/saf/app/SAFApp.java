/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import cn.salesuite.saf.imagecache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SAFApp extends Application {
	public HashMap<String, Object> session;
	public List<Activity> activityManager;
	public ImageLoader imageLoader;
	public String deviceid;
	public String version;
	public String osVersion;
	public String mobileType;

	@Override
	public void onCreate() {
		super.onCreate();
		session = new HashMap<String, Object>();
		activityManager = new ArrayList<Activity>();
		imageLoader = new ImageLoader(this);
		deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = "";
		}
		osVersion = Build.VERSION.RELEASE;
		mobileType = Build.MODEL;
	}
}
