/*
 * Supplies a left-side entrance and a right-side exit for an activity, passing animation resource
 * pairs to ActivityAnimate.applyAnimate from the AnimateCommand show and finish hooks.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;

import com.selvavik.hotel.view.R;

public class LeftSideAnimate extends AnimateCommand {

	public LeftSideAnimate(){

	}

	/**
	 * 从左侧弹入
	 */
	@Override
	public void show(Activity activity) {
		
		ActivityAnimate.applyAnimate(activity,
				R.anim.activity_left_show, R.anim.activity_nochange);
		
	}

	/***
	 * 右侧消失
	 */
	@Override
	public void finish(Activity activity) {
		
		ActivityAnimate.applyAnimate(activity,
				R.anim.activity_nochange, R.anim.activity_right_dismiss);
		
	}

}
