/*
 * Extends the AMap MapView so that raw touch events become higher-level gestures and reach one
 * OnMapActionListener. Touches enter through onTouch or mOnTouchEvent, which record the down and
 * up events and sort them into tap, double tap, pan, pinch zoom or long press. Long presses and
 * the delayed "move done" search are timed messages on mHandler, so a later down, move or up must
 * cancel them. The touch state fields are shared across calls and assume events arrive in order:
 * down, then moves or pointer-downs, then up. setCenterLocation and getCenterLocation move or read
 * the camera directly.
 */
package com.selvavik.hotel.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.utility.Debug;

/**
 * 封裝的MapView增加了对地图action的监听封装
 *
 */
public class HuoliMapView extends MapView implements AMap.OnMapTouchListener {

	Activity activity;
	/**
	 * When false, a pan that ends still fires onActionUp, but it never schedules the delayed
	 * onMoveDone.
	 */
	public void setNeedMoveSearch(boolean moveSearch) {
    	this.moveSearch = moveSearch;
    }

	/**
	 * onLongPress and onMoveDone arrive later through mHandler messages; every other callback runs
	 * inside the touch call itself.
	 */
	public interface OnMapActionListener {
		public void onMutiPointDown();// 多点接触

		public void onTap();

		public void onZoom();

		public void onMoveDone();

		public void onActionUp();

		public void onMove();

		public void onLongPress(MotionEvent e);

		public void onDefault();
	}

	/**
	 * No-op listener set by init, so gesture code can call mOnMapActionListener without a null
	 * check until a real listener replaces it.
	 */
	static class DefaultMapAction implements OnMapActionListener {

		@Override
		public void onMutiPointDown() {
			
		}

		@Override
		public void onTap() {
			
		}

		@Override
		public void onZoom() {
			
		}

		@Override
		public void onMoveDone() {
			
		}

		@Override
		public void onActionUp() {
			
		}

		@Override
		public void onMove() {
			
		}

		@Override
		public void onLongPress(MotionEvent ev) {
			
		}

		@Override
		public void onDefault() {
			
		}

	};
	
	/**
	 * AMap touch-listener hook; it forwards to mOnTouchEvent and drops that method's boolean
	 * result.
	 */
	@Override
	public void onTouch(MotionEvent motionEvent) {
		mOnTouchEvent(motionEvent);
	}

	/**
	 * Replaces the no-op default; a null listener here would reach the message handler and the
	 * gesture code unchecked.
	 */
	public void setmOnMapActionListener(OnMapActionListener listener) {
		mOnMapActionListener = listener;
	}

	public HuoliMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private static enum TouchType {
		PAN, ZOOM
	};

	/**
	 * Pixel distance between the down point and the up point above which a release counts as a pan
	 * rather than a tap.
	 */
	private static final int	DELTA					= 20;

	// 检测是否在地图位置在移动
	float						mLastX;
	float						mLastY;
	// 上次操作的类型，是缩放还是平移
	TouchType					mTouchType;
	// 单击震动
	private Vibrator			mVibrator;
	// 长按检测的阈值.
	private static final int	LONG_PRESS				= 0;
	/**
	 * Touch slop is kept squared so ACTION_MOVE can compare it with a squared distance and skip
	 * the square root.
	 */
	private int					mTouchSlopSquare;
	// 双击的阈值
	private int					mDoubleTapSlopSquare;
	MotionEvent					mPreviousUpEvent;
	MotionEvent					mCurrentDownEvent;
	// 长按超时
	private static final int	LONGPRESS_TIMEOUT		= ViewConfiguration.getLongPressTimeout();
	// 单击超时
	private static final int	TAP_TIMEOUT				= ViewConfiguration.getTapTimeout();
	// 双击超时
	private static final int	DOUBLE_TAP_TIMEOUT		= ViewConfiguration.getDoubleTapTimeout();
	private int					lastZoomLevel;
	/**
	 * Message code for the delayed onMoveDone; it is posted on pan release and removed by further
	 * movement or cancleCountDown.
	 */
	private static final int	SEARCH_HOTELS			= 100;
	/**
	 * Set only inside the pan branch and cleared once the search message is posted, so each
	 * release posts at most one message.
	 */
	boolean						canCountDown			= false;

	public boolean				mInLongPress			= false;
	private static final int	CHECK_ZOOMLEVEL_DELAY	= 1000;

	// 处理长按和移动后的酒店搜索
	Handler						mHandler				= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																switch (msg.what) {
																	case LONG_PRESS:
																		mInLongPress = true;
																		mOnMapActionListener.onLongPress(mCurrentDownEvent);
																		break;
																	case SEARCH_HOTELS:
																		mOnMapActionListener.onMoveDone();
																		break;
																}
															}
														};
	/**
	 * Delay in milliseconds between a pan release and onMoveDone; any move beyond the slop in that
	 * window cancels it.
	 */
	private static final int	COUNTDOWN_TIME			= 1000;

	/**
	 * Derives the squared touch and double-tap slops from the context's scaled configuration and
	 * installs the no-op listener.
	 */
	private void init(Context context) {
		this.context = context;
		int touchSlop, doubleTapSlop;
		if (context == null) {
			touchSlop = ViewConfiguration.getTouchSlop();
			doubleTapSlop = 10;
		} else {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			doubleTapSlop = configuration.getScaledDoubleTapSlop();
			touchSlop = configuration.getScaledTouchSlop();
		}
		// Example: a scaled touch slop of 8 px gives mTouchSlopSquare 64.
		mTouchSlopSquare = touchSlop * touchSlop;
		mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;

		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mOnMapActionListener = new DefaultMapAction();
	}

	OnMapActionListener	mOnMapActionListener;

	boolean				moveSearch	= true;

	/**
	 * Classifies each event by its masked action and notifies the listener; any exception thrown
	 * here is caught, and the event still goes on to MapView's own handling.
	 */
	@SuppressLint("FloatMath")
	public boolean mOnTouchEvent(MotionEvent event) {
		try {
			float x = event.getX();
			float y = event.getY();
			// The mask strips the pointer index, so a second finger shows up as
			// ACTION_POINTER_DOWN rather than a different code.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 第一次按下 或者继续触摸(当多个点按下的时候，前面的按下的指针抬起后，剩余按下的指针会被视为重新按下，此时，Action值为ACTION_DOWN，但不会调用invokeArray())
				case MotionEvent.ACTION_DOWN:
					// 判断是否是双击事件
					if (mCurrentDownEvent != null && mPreviousUpEvent != null
							&& isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
						// This runs before mCurrentDownEvent is replaced, so the check compares
						// the previous down and up with the new down.
						mOnMapActionListener.onZoom();
					}
					
					mInLongPress = false;
					// 存储down事件
					if (mCurrentDownEvent != null) {
						// The old copy is recycled before a fresh one is obtained, because
						// MotionEvent.obtain copies come from a pool.
						mCurrentDownEvent.recycle();
					}
					// A copy is kept because the framework reuses the event object passed in.
					mCurrentDownEvent = MotionEvent.obtain(event);

					// 初始化地图位移相关的信息
					mTouchType = TouchType.PAN;
					mLastX = x;
					mLastY = y;
					mHandler.removeMessages(LONG_PRESS);
					// The long press fires at an absolute uptime: the down time plus the tap
					// timeout plus the long-press timeout, unless a later up or move removes it
					// first.
					mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
					break;
				case MotionEvent.ACTION_UP:
					// 存储up事件
					MotionEvent currentUpEvent = MotionEvent.obtain(event);
					if (mPreviousUpEvent != null) {
						mPreviousUpEvent.recycle();
					}
					// Stored as the first up for the next down's double-tap test.
					mPreviousUpEvent = currentUpEvent;
					mHandler.removeMessages(LONG_PRESS);
					mOnMapActionListener.onActionUp();
					// After a pinch, the release reports onZoom and skips the tap and pan
					// handling.
					if (mTouchType == TouchType.ZOOM) {
						mOnMapActionListener.onZoom();
						break;
					}
					// A long press already reported consumes this release, and MapView never sees
					// the up.
					if (mInLongPress) {
						mInLongPress = false;
						return true;
					}

					// 判断上下左右移动的距离
					float distance = FloatMath.sqrt((x - mLastX) * (x - mLastX) + (y - mLastY) * (y - mLastY));
					// Distance is measured from the down point; e.g. down at (100,100) and up at
					// (112,116) gives sqrt(144+256)=20, which is not above 20, so it counts as a
					// tap.
					if (distance > DELTA) {
						canCountDown = true;
						Projection projection = getMap().getProjection();
						float m = 0;
						// Math.max(0, 180000) leaves m at 180000, the width limit below which a
						// pan triggers a search.
						m = Math.max(m, 180000);
						VisibleRegion region = projection.getVisibleRegion();
						if (region != null) {
							// Measures the top edge of the visible region, far-left to far-right,
							// with LocationUtils.distance; a wider view skips the search.
							float measureDis = LocationUtils.distance(region.farLeft.latitude, region.farLeft.longitude, region.farRight.latitude, region.farRight.longitude);
							if (measureDis < m) {
								if (canCountDown && moveSearch) {
									canCountDown = false;
									mHandler.sendEmptyMessageDelayed(SEARCH_HOTELS, COUNTDOWN_TIME);
								}
							}
						}

					}
					 else {
						//然后执行点击地图
						mOnMapActionListener.onTap();
						// A tap also passes the up event to MapView, just as the fall-through at
						// the end does.
						return super.onTouchEvent(event);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Measured from the stored down event, not from the previous move, so slow
					// drags still pass the slop once far enough.
					int deltaX = (int) (x - mCurrentDownEvent.getX());
					int deltaY = (int) (y - mCurrentDownEvent.getY());
					int distance2 = deltaX * deltaX + deltaY * deltaY;
					if (distance2 > mTouchSlopSquare) {
						// Real movement cancels both a pending search and a pending long press.
						mHandler.removeMessages(SEARCH_HOTELS);
						mHandler.removeMessages(LONG_PRESS);
						mOnMapActionListener.onMove();
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Stays ZOOM until the next ACTION_DOWN resets it to PAN, so the final up is
					// treated as a zoom end.
					mTouchType = TouchType.ZOOM;
					Debug.log("HuoliMapView", "muti point down ---");
					mOnMapActionListener.onMutiPointDown();
					break;
				default:
					// Every other action, such as ACTION_CANCEL or ACTION_POINTER_UP, only
					// triggers onDefault.
					mOnMapActionListener.onDefault();
					break;
			}
		} catch (Exception e) {
		}
		return super.onTouchEvent(event);

	}

	/**
	 * Drops a pending onMoveDone; a long press that is already scheduled is left alone.
	 */
	public void cancleCountDown() {
		mHandler.removeMessages(SEARCH_HOTELS);
	}

	/**
	 * Reads the camera target, the map center rather than the view center in pixels, and copies it
	 * into a new InnLocation.
	 */
	public InnLocation getCenterLocation() {
		LatLng geoPoint = getMap().getCameraPosition().target;
		InnLocation location = new InnLocation();
		// 经纬度保存
		location.setLatitude(geoPoint.latitude);
		location.setLongitude(geoPoint.longitude);
		return location;
	}

	/**
	 * A null location does nothing; otherwise the camera goes to zoom 14, animated over 500 ms or
	 * moved at once.
	 */
	public void setCenterLocation(InnLocation innLocation, boolean animate) {
		// 执行移动
		if (innLocation != null) {
			LatLng newLoc = new LatLng(innLocation.getLatitude(), innLocation.getLongitude());
			if (animate) {
				getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(newLoc, 14), 500, null);
			} else {
				getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(newLoc, 14));
			}
		}
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
	}

	Context	context;

	/**
	 * 判断是否是双击事件
	 */
	private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
		// The time gap runs from the first up to the second down; a longer gap than the system
		// double-tap timeout fails at once.
		if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
			return false;
		}
		
		// 第一次down和up相距过远，不算双击
		if (firstDown != null && firstUp != null) {
			int deltaX = (int) firstDown.getX() - (int) firstUp.getX();
			int deltaY = (int) firstDown.getY() - (int) firstUp.getY();
			// 400 is 20 squared, so a first tap that drifted more than 20 px between down and up
			// cannot start a double tap.
			if ((deltaX * deltaX + deltaY * deltaY) > 400) {
				return false;
			}
		}
		//第一次点击down和第二次点击down在一定位置范围内
		int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
		int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
		// The two downs must lie strictly within the double-tap slop, compared squared; e.g. with
		// slop 10, a gap of (6,8) gives 100, which is not below 100.
		return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
	}

}
