/*
 * Fades a view's background from fromColor's RGB toward transparent over 500 ms, ending on
 * toColor.
 */
package com.selvavik.hotel.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ColorAnimation extends Animation {

	View v;
	int fromColor = 0xfffef4eb;
	int toColor = 0;
	public ColorAnimation(View v) {
		this.v = v ;
		setDuration(500);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		int color = toColor ;
		if (interpolatedTime < 1.0f) {
			// Alpha falls linearly, e.g. time 0.5 gives 127; the masks keep fromColor's RGB and
			// replace its alpha.
			int alpha = (int) (255f - 255f * interpolatedTime);
			// re-adjust the color's alpha
			color = alpha << 24 & -16777216
					| fromColor & 16777215;
		}
		v.setBackgroundColor(color);

	}

}
