package com.selvavik.hotel.widget;

import android.view.animation.Animation;

/**
 * A optional class that provides empty implementations for the interface
 * methods that you don't want to implement
 *
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener{
	/**
	 * Only start and repeat are empty; subclasses still implement onAnimationEnd.
	 */
	public SimpleAnimationListener() {}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
