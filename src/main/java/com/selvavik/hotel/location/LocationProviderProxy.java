/*
 * Runs a background task that starts the wrapped provider and polls it for a valid fix. It fills
 * in missing address fields by reverse geocoding, stores the result as lastLocation, and hands it
 * to each registered listener. Listeners are removed once notified, so a caller must register
 * again for every request. The listener list is guarded by synchronizing on the list itself.
 */
package com.selvavik.hotel.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.InnmallApp;

import java.util.Iterator;
import java.util.LinkedList;

public class LocationProviderProxy {

	// TASK
	AnimateTask mAnimateTask;
	// 定位
	private LinkedList<OnLocationFindListener> mOnLocationFindListeners = new LinkedList<LocationProviderProxy.OnLocationFindListener>();

	/**
	 * Result of the most recent completed task. It may be null when no fix was found.
	 */
	private InnLocation lastLocation;

	HuoliLocationProvider provider;

	public LocationProviderProxy(HuoliLocationProvider provider) {
		this.provider = provider;

	}

	public interface OnLocationFindListener {
		void onLocationFind(InnLocation loc);
	}

	public void addOnLocationFindListener(
			OnLocationFindListener onLocationFindListener) {
		// Null listeners are dropped, so noticeListener never calls through a null reference.
		if (onLocationFindListener != null)
			synchronized (mOnLocationFindListeners) {
				mOnLocationFindListeners.add(onLocationFindListener);
			}
	}

	public void removeLocationFindListener(
			OnLocationFindListener onLocationFindListener) {
		synchronized (mOnLocationFindListeners) {
			mOnLocationFindListeners.remove(onLocationFindListener);
		}
	}

	public void startLocationTask() {
		// Starts a new task only when none exists or the current one has finished. Otherwise
		// the call does nothing and the running task will deliver the result.
		if (mAnimateTask == null
				|| mAnimateTask.getStatus() == BaseTask.STATUS_FINISHED) {
			mAnimateTask = new AnimateTask(InnmallApp.getInstance());
			TaskManager.getInstance().executeTask(mAnimateTask);
		}
	}
	
	public InnLocation getLocation(){
		return lastLocation;
	}
	
	public void destroy(){
		provider.destroy();
	}

	class AnimateTask extends InnmallTask<Void> {

		private static final String TAG = "AnimateTask";
		/**
		 * With 30 attempts of 500 ms each, polling lasts at most about 15 seconds before falling
		 * back to getLastLocation.
		 */
		private int attempt = 30;
		private long wait = 500;

		/**
		 * Set false while the task prepares and loads, and set back to true on every exit path:
		 * interrupt, cancel, completion.
		 */
		boolean taskFinished = true;

		boolean activityShow;

		public boolean isTaskFinished() {
			return taskFinished;
		}

		public void setActivityShow(boolean shown) {
			this.activityShow = shown;
		}

		private InnLocation location;

		@Override
		protected void onTaskPrepare() {
			// Starts the provider here; the polling in onTaskLoading only sees fixes once the
			// provider has been started.
			taskFinished = false;
			LocationProviderProxy.this.provider.start();
		}

		public AnimateTask(Context context) {
			super(context, true);
		}

		/**
		 * Does the blocking wait on the task's thread. It always returns null; the result travels
		 * through the location field and lastLocation.
		 */
		protected Void onTaskLoading() {
			taskFinished = false;

			LocationProviderProxy.this.provider.onPrepareRequest();

			if (!isCancelled()) {
				LocationProviderProxy.this.provider.requestLocation();

				// 如果location为空，即定位尚未完成，等待定位完成
				while (LocationUtils.inValidLocation(location)
						&& attempt > 0) {
					try {
						Thread.sleep(wait);
						attempt--;
					} catch (InterruptedException e) {
						// An interrupt ends the task without touching lastLocation.
						Log.e(TAG, "InterruptedException");
						taskFinished = true;
						return null;
					}

					location = LocationProviderProxy.this.provider.getLocation();

					if (!LocationUtils.inValidLocation(location))
						break;
					if (isCancelled()) {
						taskFinished = true;
						return null;
					}

					// Re-requests only when the provider reports failure; AmapLocationProvider
					// always reports success.
					if (!LocationProviderProxy.this.provider.isRequestSuccess())
						LocationProviderProxy.this.provider
								.requestLocation();
				}
				
				if(LocationUtils.inValidLocation(location)){
					// Fallback after the attempts run out. For AmapLocationProvider this returns
					// the same value as getLocation.
					location = LocationProviderProxy.this.provider.getLastLocation();
				}
				
				// Geocodes when any of city, address or short address is empty. On success the
				// whole object is replaced by one carrying only coordinates and address fields. On
				// failure the provider's location is kept as is.
				if(location != null && (
						TextUtils.isEmpty(location.getCity())
						|| TextUtils.isEmpty(location.getAddress())
						|| TextUtils.isEmpty(location.getShortAddress()))){
					try {
						location = LocationUtils.poi2Address(location.getLatitude(), location.getLongitude());
					} catch (Exception e) {
						Debug.error(TAG, "====经纬度反查位置失败====");
					}
				}
				
				if (location != null) {
					// Every result is tagged BAIDU_LOC_TYPE whatever its source, and a trailing 市
					// is stripped from the city.
					location.setType(LocationUtils.BAIDU_LOC_TYPE);
					location.setCity(LocationUtils.fitCityName(location.getCity()));
				}

				// Written even when null, so a run with no fix clears the previous result.
				lastLocation = location;
			} else {
				taskFinished = true;
			}
			return null;
		};

		protected void onCancelled() {
			super.onCancelled();
			taskFinished = true;
			// The provider is stopped only when the application's locationProvider field is set.
			if (InnmallApp.getInstance().locationProvider != null) {
				LocationProviderProxy.this.provider.stop();
			}
		};

		/**
		 * The provider is stopped after every run. Listeners are notified only when not cancelled,
		 * and possibly with null.
		 */
		protected void onTaskCompleted(Void result) {
			taskFinished = true;

			if (LocationProviderProxy.this.provider != null)
				LocationProviderProxy.this.provider.onRequestSuccess();

			if (LocationProviderProxy.this.provider != null)
				LocationProviderProxy.this.provider.stop();
			if (!isCancelled()) {
				Debug.log(TAG, "location result:" + location);
				// 通知定位结束
				noticeListener(location);
			}
		};

		/**
		 * Each listener is called once and then removed through the iterator, leaving the list
		 * empty.
		 */
		private void noticeListener(InnLocation loc) {
			if (mOnLocationFindListeners != null)
				synchronized (mOnLocationFindListeners) {
					for (Iterator<OnLocationFindListener> iterator = mOnLocationFindListeners
							.iterator(); iterator.hasNext();) {
						OnLocationFindListener lis = iterator.next();
						lis.onLocationFind(loc);
						iterator.remove();
					}
				}
		}

	}

}
