/*
 * show passes activity_right_show and then activity_nochange to ActivityAnimate.applyAnimate, and
 * finish passes activity_nochange and then activity_left_dismiss, so each transition animates one
 * side only.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.view.R;

/**
 * @see 左边显示效果
 * 
 * 
 */
public class Right2LeftAnimate extends AnimateCommand {
	public Right2LeftAnimate() {
		Class<Hack> c = Hack.class;
	}

	@Override
	public void show(Activity activity) {
		ActivityAnimate.applyAnimate(activity, R.anim.activity_right_show,
				R.anim.activity_nochange);
	}

	@Override
	public void finish(Activity activity) {
		ActivityAnimate.applyAnimate(activity, R.anim.activity_nochange,
				R.anim.activity_left_dismiss);
	}
}
