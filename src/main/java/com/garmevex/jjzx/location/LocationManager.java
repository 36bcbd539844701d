package com.garmevex.jjzx.location;

import cn.salesuite.saf.log.L;
import cn.salesuite.saf.utils.SAFUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.garmevex.jjzx.activity.R;
import com.garmevex.jjzx.app.JJZXApp;

/**
 * wrap the baidu location sdk, track the variable, so it can send to the server
 */

public class LocationManager {
	
	/**
	 * 5 * 60 * 1000 = 300000 ms. It is used as the scan span, so the location client asks for a
	 * new fix every five minutes.
	 */
	public static final int FIVE_MINUTES = 

			   5 // minutes
			   * 60 // seconds
			   * 1000 // milliseconds

	;

	protected static final int VAR_USER_LATITUDE_LONGITUDE_INDEX = 5;

	protected static final String VAR_USER_LATITUDE_LONGITUDE = "userLatitudeLongitude";
	
	private static LocationManager lmInstance = null;
	
	public LocationClient mLocationClient = null;
	
	public GarmeVexLocationListenner myListener  = new GarmeVexLocationListenner();
	
	private JJZXApp app;
	
	private GoogleAnalyticsTracker tracker ;

	private LocationManager(){
		app = JJZXApp.getInstance();
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", 10, app);
		initLocationClient();
	}
	
	/**
	 * The first call builds the instance, which starts the analytics session and the location
	 * client. Later calls reuse it.
	 */
	public static LocationManager getInstance() {
		if (lmInstance == null) {
			lmInstance = new LocationManager();
		}
		return lmInstance;
	}
	
	private void initLocationClient(){
		mLocationClient = new LocationClient(app);
		mLocationClient.registerLocationListener(myListener);	//注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");//设置返回的坐标类型为gcj02
		option.setScanSpan(FIVE_MINUTES);//设置发起定位请求的间隔时间为5分钟
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	public void destory() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}
	
	/**
	 * Returns null until a fix inside China has been received. The value is read from the same
	 * session key the listener writes.
	 */
	public BDLocation getLastLocation(){
		return (BDLocation) app.session.get("gps_cur_location");
	}

	/**
	 * 位置监听器
	 */
	public class GarmeVexLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes and fixes outside China are dropped, so the session keeps the previous
			// location.
			if (location != null && 
					SAFUtils.positionInChina(location.getLatitude(), location.getLongitude())) {
				L.dWithTag("JJZXApp", "location.getLatitude()=" + location.getLatitude());
				L.dWithTag("JJZXApp", "location.getLongitude()=" + location.getLongitude());
				trackCustomVariable(VAR_USER_LATITUDE_LONGITUDE_INDEX, 
								location.getLatitude() + "," + location.getLongitude());
				app.session.put("gps_cur_location", location);
			}
			
		}
	}

	/**
	 * Sends the value as a visitor-scoped custom variable, only when logging is off.
	 */
	public void trackCustomVariable(int index, String value) {
		// Nothing is sent while the logging flag is true. Only index 5 is forwarded, and any other
		// index is ignored.
		if (!app.getResources().getBoolean(R.bool.logging)) {
			switch (index) {
				case VAR_USER_LATITUDE_LONGITUDE_INDEX:
					tracker.setCustomVar(index, VAR_USER_LATITUDE_LONGITUDE, value, 1);
					break;
	
				default:
					break;
			}
			
		}
	}
}
