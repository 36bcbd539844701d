/*
 * Clips the image's drawing to a rectangle with rounded corners the size of the view. The radius
 * is converted from dp to pixels once, at construction. Each onDraw rebuilds the clip path from
 * the current width and height, so a resized view stays rounded.
 */
package com.garmevex.jjzx.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
	private static final float CORNER_RADIUS_DP = 6;

	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private final float radius;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2.0 the 6 dp radius becomes 12 pixels.
		radius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
		// Canvas.clipPath needs software drawing before Android 4.3.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// save and restore bracket the clip so it stops after this view's own drawing.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
