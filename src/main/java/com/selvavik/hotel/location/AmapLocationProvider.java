/*
 * Adapts the AMap location SDK to HuoliLocationProvider. start() registers this object for
 * periodic updates, and onLocationChanged keeps the newest fix that has no error code and positive
 * coordinates. getLocation and getLastLocation both return that same fix. stop and destroy
 * unregister and release the manager, so a later start builds a new one.
 */
package com.selvavik.hotel.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

public class AmapLocationProvider implements AMapLocationListener,
		HuoliLocationProvider {
	
	// 地图location callBack
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Latest accepted fix. It is null from start() until a callback passes the checks, so a poller
	 * sees null while waiting.
	 */
	private InnLocation myRealLocation;
	
	public static AmapLocationProvider createProvider(){
		return new AmapLocationProvider();
	}
	
	public AmapLocationProvider(){
		init();
	}
	
	private void init(){
		myRealLocation = null;
	}


	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if(aMapLocation != null){
			int error = aMapLocation.getAMapException().getErrorCode();
			
			Debug.error("AmapLocationProvider", Util.linkString("onLocationChanged: error:", error, " location:", aMapLocation));
			
			// Only error code 0 with both coordinates above zero is stored. A fix at latitude 0,
			// or in the southern or western hemisphere, is ignored and the previous value stays.
			if(error == 0 && aMapLocation.getLatitude() > 0.0 && aMapLocation.getLongitude() > 0.0){
				try {
					// If conversion throws, the trace is printed and myRealLocation keeps its
					// previous value.
					myRealLocation = LocationUtils.fromAMapToInnLoc(aMapLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public InnLocation getLastLocation() {
		return myRealLocation;
	}

	@Override
	public InnLocation getLocation() {
		return myRealLocation;
	}

	@Override
	public void start() {
		// Clearing first makes callers wait for a fresh fix rather than reuse one from an earlier
		// run.
		myRealLocation = null;
		// The manager is created and registered only when none is held, so a second start while
		// running only clears the stored fix.
		if(mAMapLocationManager == null){
			mAMapLocationManager = LocationManagerProxy.getInstance(InnmallApp.getInstance());
			
			/*
			 * 设置true表示混合定位中包含gps定位，false表示纯网络定位
			 * ，第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.setGpsEnable(true);
			// Asks for updates at least 5000 ms and 15 metres apart, delivered to this object's
			// onLocationChanged.
			mAMapLocationManager.requestLocationData("lbs",
					5 * 1000L, 15.0F, this);
		}
			
	}

	@Override
	public void onPrepareRequest() {
		
	}

	@Override
	public void requestLocation() {
		
	}

	@Override
	public void stop() {
		removeLocation();
	}

	@Override
	public void destroy() {
		removeLocation();
	}

	@Override
	public boolean isRequestSuccess() {
		// Always true, so the proxy's polling loop never re-issues requestLocation for this
		// provider.
		return true;
	}

	@Override
	public void onRequestSuccess() {
		
	}
	
	
	/**
	 * Unregisters before destroying, then nulls the field so start() can build a new manager. A
	 * repeated call only clears the already-null field.
	 */
	private void removeLocation(){
		if(mAMapLocationManager != null){
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

}
