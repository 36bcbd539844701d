package com.garmevex.jjzx.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * The 3D flip between the hotel list and its map. The first half turns the showing view edge-on
 * (0 to plus or minus 90 degrees) and, when it ends, DisplayNextView swaps the views as order
 * says; the swapping fragment then runs the last half (plus or minus 90 back to 0 degrees).
 */
public class RotationHelper {
	private static final long HALF_TURN_MS = 300;
	/** How far, in pixels, the view moves away from the viewer at its edge-on point. */
	private static final float DEPTH_Z = 310.0f;

	private final Fragment fragment;
	private final int order;

	public RotationHelper(Fragment fragment, int order) {
		this.fragment = fragment;
		this.order = order;
	}

	/**
	 * Turns the view from start to end degrees, moving it away; it stays at end degrees until the
	 * views are swapped.
	 */
	public void applyFirstRotation(View view, float start, float end) {
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, view.getWidth() / 2.0f,
				view.getHeight() / 2.0f, DEPTH_Z, true);
		rotation.setDuration(HALF_TURN_MS);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(fragment, order));
		view.startAnimation(rotation);
	}

	/**
	 * Turns the view from start to end degrees, bringing it back towards the viewer.
	 */
	public void applyLastRotation(View view, float start, float end) {
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, view.getWidth() / 2.0f,
				view.getHeight() / 2.0f, DEPTH_Z, false);
		rotation.setDuration(HALF_TURN_MS);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(rotation);
	}
}
