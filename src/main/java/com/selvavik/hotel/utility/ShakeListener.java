/*
 * Detects a shake from accelerometer readings and reports it through OnShakeListener. register()
 * starts delivering samples to the inner listener, and unRegister() stops them. onSensorChanged
 * keeps the last sample, its time and the counters in the outer fields. A sample taken more than
 * 100 ms after the previous one counts as a jolt when its speed exceeds 850, and three jolts with
 * no gap over 500 ms fire onShake at most once per second.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import cn.jiajixin.nuwa.Hack;

/**
 * shake动作检测类
 * 
 * 
 */
public class ShakeListener {
	private static final int FORCE_THRESHOLD = 850;// 指定摇动的力度，值越小需要摇动的频率越低
	private static final int TIME_THRESHOLD = 100;// 设定每隔多少间隔时间加速度的值记录一次
	private static final int SHAKE_TIMEOUT = 500;// 设定加速度的值持续500ms没有变大即表示停止此次摇动，重新加速计数.
	private static final int SHAKE_DURATION = 1000;// 记录两次摇动之间的间隔
	private static final int SHAKE_COUNT = 3;// 摇动多少次触发motion detection事件,至少为1,不接手动设置
	SensorManager sensorManager;// 重力感应器,通过重力感应器判断设备是否处于摇动状态
	OnShakeListener mOnShakeListener;
	Activity mContext;
	private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;// 当前三轴的坐标值
	private long mLastTime;// 记录上一次检测完成的时间
	private int mShakeCount = 0;
	private long mLastShake;
	private long mLastForce;
	MSensorEventListener mSensorEventListener;// 重力感应监听器
	
	/**
	 * 构造器
	 * */
	public ShakeListener(Activity contex) {
		mContext = contex;
		mSensorEventListener = new MSensorEventListener();
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Class<Hack> c = Hack.class;
	}

	/**
	 * 注册加速感应器
	 * */
	public void register() {
		sensorManager.registerListener(mSensorEventListener,
				SensorManager.SENSOR_ACCELEROMETER,
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * 取消监听加速感应器
	 * */
	public void unRegister() {
		sensorManager.unregisterListener(mSensorEventListener);
	}

	/**
	 * 设置onShakeListener
	 * */
	public void setShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	/**
	 * shake回调接口
	 * */
	public interface OnShakeListener {
		public void onShake(); // 摇一摇回调接口
	}
	class MSensorEventListener implements SensorListener {
		MSensorEventListener() {
			Class<Hack> c = Hack.class;
		}

		@Override
		public void onSensorChanged(int sensor, float[] values) {
			if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
				long nowTime = System.currentTimeMillis();
				// Jolts more than 500 ms apart do not accumulate, and because mLastForce starts at
				// 0, the first reading always resets the count.
				if ((nowTime - mLastForce) > SHAKE_TIMEOUT) {
					mShakeCount = 0;
				}
				// 间隔时间已到
				if ((nowTime - mLastTime) > TIME_THRESHOLD) {
					long diffTime = nowTime - mLastTime;
					// Compares the sum of the three axes with the previous sum and scales the
					// change by the elapsed time: a change of 9.35 over 110 ms gives 9.35 / 110 *
					// 10000 = 850, exactly at the threshold.
					double speed = Math.abs(values[0] + values[1] + values[2]
							- mLastX - mLastY - mLastZ)
							/ diffTime * 10000;
					// 默认是给大于850的值才触发Motion Detection,也可自定义,值越低触发的越频繁.
					if (speed > FORCE_THRESHOLD) {
						// 默认是摇动3次就触发Motion Detction ,也可自定义,数值越小触发越频繁.
						if ((++mShakeCount >= SHAKE_COUNT)
								&& (nowTime - mLastShake > SHAKE_DURATION)) {
							// When the count reaches 3 less than a second after the last shake, it
							// keeps growing, so the next jolt after that second fires at once.
							mLastShake = nowTime;
							mShakeCount = 0;
							if (mOnShakeListener != null) {
								mOnShakeListener.onShake();
							}
						}
						mLastForce = nowTime;
					}
					mLastTime = nowTime;
					mLastX = values[0];
					mLastY = values[1];
					mLastZ = values[2];
				}
			}
		}

		@Override
		public void onAccuracyChanged(int sensor, int accuracy) {
		}
	}
}
