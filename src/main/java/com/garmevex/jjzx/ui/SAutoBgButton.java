package com.garmevex.jjzx.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that darkens its background while it is pressed, so a plain image background gives
 * press feedback without a selector drawable.
 */
public class SAutoBgButton extends Button {
	/** A third of black laid over the background's own pixels. */
	private static final PorterDuffColorFilter PRESSED_FILTER = new PorterDuffColorFilter(0x55000000,
			PorterDuff.Mode.SRC_ATOP);

	public SAutoBgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable background = getBackground();
		if (background != null) {
			// mutate, so other views drawing the same resource do not darken too.
			background.mutate().setColorFilter(isPressed() ? PRESSED_FILTER : null);
		}
	}
}
