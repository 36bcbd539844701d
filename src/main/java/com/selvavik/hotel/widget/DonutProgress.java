package com.selvavik.hotel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selvavik.hotel.utility.ViewUtility;

/**
 * Ring progress view: a grey ring with a coloured arc for progress (0 to 100, clockwise from 12
 * o'clock) and the prefix text in the middle. setProgress animates the arc from the progress
 * shown now to the new value, so setting 0 first makes it grow from empty.
 */
public class DonutProgress extends View {
	static final int MAX = 100;
	static final int FINISHED_COLOR = 0xff1bb3a6;
	static final int UNFINISHED_COLOR = 0xffe5e5e5;

	int progress;
	/** Progress drawn now; it follows progress during the animation. */
	float shownProgress;
	String prefixText;
	Paint finishedPaint;
	Paint unfinishedPaint;
	Paint textPaint;
	RectF ringRect = new RectF();
	ValueAnimator animator;

	public DonutProgress(Context context) {
		super(context);
		init();
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float stroke = ViewUtility.dip2pixel(getContext(), 4);
		finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		finishedPaint.setStyle(Paint.Style.STROKE);
		finishedPaint.setStrokeWidth(stroke);
		finishedPaint.setStrokeCap(Paint.Cap.ROUND);
		finishedPaint.setColor(FINISHED_COLOR);
		unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unfinishedPaint.setStyle(Paint.Style.STROKE);
		unfinishedPaint.setStrokeWidth(stroke);
		unfinishedPaint.setColor(UNFINISHED_COLOR);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(FINISHED_COLOR);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Values outside 0..100 are clamped. */
	public void setProgress(int progress) {
		if (this.progress == 0) shownProgress = 0;
		this.progress = Math.max(0, Math.min(MAX, progress));
		if (animator != null) animator.cancel();
		animator = ValueAnimator.ofFloat(shownProgress, this.progress);
		animator.setDuration((long) (Math.abs(this.progress - shownProgress) * 10));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				shownProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void setPrefixText(String prefixText) {
		this.prefixText = prefixText;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) animator.cancel();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = finishedPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		ringRect.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(ringRect, 0, 360, false, unfinishedPaint);
		if (shownProgress > 0) {
			canvas.drawArc(ringRect, -90, shownProgress * 360 / MAX, false, finishedPaint);
		}
		if (!TextUtils.isEmpty(prefixText)) {
			// The text takes about a quarter of the ring's width, less for longer text.
			textPaint.setTextSize(size / Math.max(4, prefixText.length() + 1));
			canvas.drawText(prefixText, ringRect.centerX(),
					ringRect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
