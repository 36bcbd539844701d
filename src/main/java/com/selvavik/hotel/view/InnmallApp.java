package com.selvavik.hotel.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.Function;
import com.selvavik.hotel.location.AmapLocationProvider;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.log.MaopaoLogSender;
import com.selvavik.hotel.task.PullTaskManager;
import com.selvavik.hotel.theme.ThemeHelper;
import com.selvavik.hotel.theme.ThemeResult;
import com.selvavik.hotel.theme.reflect.PlugResource;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.image.FileCache;
import com.selvavik.hotel.utility.image.ImageManager;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The program: the main-thread handler, the location, the image loader and the list of open
 * screens that the rest of the code reaches through getInstance().
 */
@ReportsCrashes(formKey = "", customReportContent = { ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
		ReportField.PHONE_MODEL, ReportField.STACK_TRACE })
public class InnmallApp extends Application {
	private static final String TAG = "InnmallApp";

	/** Names the server; the string resource "host" is the default. */
	public static final String HOST_PROPERTY = "innmall.host";

	/** Where the server takes crash reports. */
	private static final String CRASH_REPORT_PATH = "/assist/log/v2.0/posterror";

	private static InnmallApp instance;

	public static boolean IS_FOREGROUND = false;

	public LocationProviderProxy locationProvider;

	public LinkedList<Class<?>> activitystack = new LinkedList<Class<?>>();

	private Handler handler;
	private FileCache imageCache;
	private ImageManager imageManager;
	private final HashMap<Class, Object> objCache = new HashMap<Class, Object>();
	private long backgroundTime;
	private String plugPath;
	private PlugResource plugResource;

	public static InnmallApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		String host = System.getProperty(HOST_PROPERTY);
		Constants.HOST = TextUtils.isEmpty(host) ? getString(R.string.host) : host;
		// The AES key of the protocol is not part of this build, so requests go in plain mode.
		Function.CLOSE_ENCRYPT = true;
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new MaopaoLogSender(Constants.HOST + CRASH_REPORT_PATH));
		imageCache = new FileCache(this);
		imageManager = new ImageManager(imageCache);
		// The notices are polled while a screen of the program is in front.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				PullTaskManager.getInstance().onResume();
			}

			public void onActivityPaused(Activity activity) {
				PullTaskManager.getInstance().onPause();
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public void initLocation() {
		if (locationProvider == null) {
			locationProvider = new LocationProviderProxy(AmapLocationProvider.createProvider());
		}
	}

	/**
	 * Hot patches come through the Nuwa loader, which this build doesn't hold: there is none to
	 * apply.
	 */
	public void updatePatch() {
		if (Function.HOTPATCH) {
			Debug.log(TAG, "no hot patch loader");
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public void post(Runnable runnable) {
		handler.post(runnable);
	}

	public void postDelay(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	public void removeCallback(Runnable runnable) {
		handler.removeCallbacks(runnable);
	}

	/**
	 * Hands a large object to the next screen; it stays until replaced.
	 */
	public void setObjCache(Object obj, Class key) {
		objCache.put(key, obj);
	}

	public Object getObjCache(Class key) {
		return objCache.get(key);
	}

	public ImageManager getmImageManager() {
		return imageManager;
	}

	public FileCache getImageCache() {
		return imageCache;
	}

	public long getBackgroundTime() {
		return backgroundTime;
	}

	public void setBackgroundTime(long backgroundTime) {
		this.backgroundTime = backgroundTime;
	}

	/**
	 * Back in front after a while: the position may have changed.
	 */
	public void doTimeoutWhenBackground() {
		if (locationProvider != null) {
			locationProvider.startLocationTask();
		}
	}

	/**
	 * Closes every screen of the program.
	 */
	public void exit() {
		sendBroadcast(new Intent("com.selvavik.hotel.view.HotelApp.exit"));
	}

	/**
	 * The resources of the skin in use, or null when the program's own apply.
	 */
	public PlugResource getPlugResource() {
		ThemeResult.AppTheme theme = ThemeHelper.loadNativeApkTheme(this);
		String path = theme == null ? null : ThemeHelper.getThemeApkPathByAppTheme(this, theme);
		if (!TextUtils.equals(path, plugPath)) {
			plugPath = path;
			plugResource = null;
			if (path != null) {
				try {
					plugResource = new PlugResource(this, path);
				} catch (Exception e) {
					Debug.error(TAG, "skin " + path + " can't load: " + e);
				}
			}
		}
		return plugResource;
	}
}
