/*
 * Draws a horizontal line that grows from the left on an accelerating curve while a progress
 * drawable rides at its tip, then leaves the line in place. setOrder picks the line's target
 * fraction of the width from the order status and resets the timing. onDraw turns elapsed time
 * into a width through updatePosition, draws the line and the drawable, and invalidates itself
 * until updatePosition marks the run finished. After that, onDraw draws only the line. Orders with
 * status 1, 3 or 4 hide the view.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.view.R;

public class OrderStatusLine extends View {

	AccelerateInterpolator interpolator = new AccelerateInterpolator(3f);
	/**
	 * Run length in ms: 300 * 4 + 100 = 1300.
	 */
	float duration = 300f * 4 + 100;
	float dstWidthPercnt = 1f;

	float curWidth = 0;
	int lineHeight = 1;
	int lineColor;
	Drawable progressDrawable;
	int progressWidth;
	int progressHeight;
	boolean lineAnimateLoaded = false;
	/**
	 * While false, onDraw animates and keeps requesting frames; it starts false, so the first draw
	 * animates even before setOrder is called.
	 */
	boolean progressAnimateLoaded = false;
	/**
	 * Wall-clock start of the current run, where 0 means not started yet; the first animated frame
	 * fills it in.
	 */
	long lineLastTime = 0;
	private short status;

	public OrderStatusLine(Context context) {
		super(context);
		init();
	}

	public OrderStatusLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OrderStatusLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		lineHeight = 1;
		lineColor = getResources().getColor(R.color.order_status_line_white);
		progressDrawable = getResources().getDrawable(R.drawable.order_status_progress);
		progressWidth = progressDrawable.getIntrinsicWidth();
		progressHeight = progressDrawable.getIntrinsicHeight();
		progressDrawable.setBounds(0, 0, progressWidth, progressHeight);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Height is always the drawable's intrinsic height, whatever the height spec asks for.
		setMeasuredDimension(width, progressHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * 每次绘制时，调用相关的内部方法完成绘制。
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// In a layout preview nothing is drawn.
		if (isInEditMode()) {
			return;
		}
		super.onDraw(canvas);
		if (progressAnimateLoaded) {
			drawLine(canvas, getWidth());
		} else {
			if (lineLastTime == 0) {
				lineLastTime = System.currentTimeMillis();
			}
			float geneStamp = System.currentTimeMillis() - lineLastTime;
			// Fraction of the run elapsed; e.g. 650 ms of 1300 gives 0.5.
			float percent = (0 + geneStamp) / duration;
			float w = updatePosition(percent);
			drawLine(canvas, (int) w);
			drawProgress(canvas, w);
			invalidate();
		}
	}

	private void drawLine(Canvas canvas, int width) {
		// Caps the line at the target fraction of the view width.
		float dwtWidth = getWidth() * dstWidthPercnt;
		if (width > dwtWidth) {
			width = (int) dwtWidth;
		}
		int height = getHeight();
		// Centres the line vertically in the view.
		float top = (height - lineHeight) / 2f;
		RectF rect = new RectF(0, top, width, top + lineHeight);

		Paint paint = new Paint();
		paint.setColor(lineColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		canvas.drawRect(rect, paint);
	}

	private void drawProgress(Canvas canvas, float w) {
		canvas.save();
		// Shifts the drawable so its right edge sits at w, trailing the growing tip.
		canvas.translate(w - progressWidth, 0f);
		float lineWidth = dstWidthPercnt * getWidth();
		// Past the line's end, the bounds shrink by the overshoot; e.g. a 600 px line,
		// progressWidth 40 and w 620 translate the drawable to 580 with bounds 0..20, covering
		// 580..600, so its right edge stops at the line's end.
		if (w > lineWidth) {
			float over = w - lineWidth;
			progressDrawable.setBounds(0, 0, (int) (progressWidth - over),
					progressDrawable.getIntrinsicHeight());
		}
		progressDrawable.draw(canvas);
		canvas.restore();

	}

	private float updatePosition(float percent) {
		// The run ends one drawable-width past the line's end, where drawProgress shrinks the
		// bounds to zero width, so the drawable slides out through the end of the line.
		float dwtWidth = getWidth() * dstWidthPercnt + progressWidth;
		float w;
		if (percent >= 1) {
			progressAnimateLoaded = true;
			w = dwtWidth;
		} else {
			// AccelerateInterpolator raises the input to twice its factor, here the sixth power;
			// e.g. percent 0.5 covers about 0.016 of the distance.
			w = 0 + interpolator.getInterpolation(percent) * dwtWidth;
			if (w > getWidth() * dstWidthPercnt) {
				lineAnimateLoaded = true;
			}
		}
		return w;
	}

	public void setOrder(Order order) {
		if (order == null){
			return;
		}
		// For these statuses the view is hidden and every flag is set to finished, so no animation
		// runs.
		if (order.getStatus() == 1
				|| order.getStatus() == 3
				|| order.getStatus() == 4) {
			setVisibility(View.GONE);
			lineColor = getResources().getColor(R.color.order_status_line_white);
			lineAnimateLoaded = true;
			progressAnimateLoaded = true;
			progressDrawable.setBounds(0, 0, progressWidth, progressDrawable.getIntrinsicHeight());
			dstWidthPercnt = 1f;
			return;
		}
		lineColor = getResources().getColor(R.color.order_status_line_white);
		setVisibility(View.VISIBLE);
		
		if (order.getStatus() == 5) {
			// Status 5 stops the line at four sixths of the width; e.g. a 600 px view gives 400
			// px.
			dstWidthPercnt = 4f / 6f;
		} else {
			dstWidthPercnt = 1f;
		}
		// Clearing the start time and flags makes the next draw start a fresh run.
		lineLastTime = 0;
		lineAnimateLoaded = false;
		progressAnimateLoaded = false;
		
		// Restores the full drawable width that a previous run may have narrowed.
		progressDrawable.setBounds(0, 0, progressWidth, progressDrawable.getIntrinsicHeight());
		postInvalidate();
	}
}
