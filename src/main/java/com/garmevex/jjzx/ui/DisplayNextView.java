/*
 * Waits for an animation to finish and then switches between the hotel list and its map view. The
 * order code picks the cast and the target: 1 sends the list fragment to the map, and 4 sends the
 * map fragment back to the list.
 */
package com.garmevex.jjzx.ui;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;

import com.garmevex.jjzx.fragment.HotelListFragment;
import com.garmevex.jjzx.fragment.HotelListMapFragment;

public class DisplayNextView implements Animation.AnimationListener {
	Fragment fragment;
	Object obj;
	/**
	 * Must match the concrete fragment type, or the cast in doSomethingOnEnd throws
	 * ClassCastException.
	 */
	int order;

	public DisplayNextView(Fragment fragment, int order) {
		this.fragment = fragment;
		this.order = order;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		this.doSomethingOnEnd(order);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	private final class SwapViews implements Runnable {
		public void run() {

			switch (order) {

			case 1:

				((HotelListFragment) fragment).jumpToMapFragment();
				break;

			case 4:
				((HotelListMapFragment) fragment).jumpToHotelListFragment();
				break;

			default:
				break;

			}

		}
	}

	/**
	 * The switch is posted to the fragment's root view, so it runs on a later pass of the view's
	 * message queue rather than inside the animation callback. Any code other than 1 or 4 does
	 * nothing.
	 */
	public void doSomethingOnEnd(int _order) {
		switch (_order) {
		case 1:
			((HotelListFragment) fragment).root.post(new SwapViews());
			break;
		case 4:
			((HotelListMapFragment) fragment).root.post(new SwapViews());
			break;
		default:
			break;
		}
	}
}
