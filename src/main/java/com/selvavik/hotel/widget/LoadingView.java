/*
 * A spinner that flips a fixed loading drawable around its vertical axis and is sized to the
 * drawable's intrinsic size. Each onDraw turns elapsed time into an angle between 0 and 180
 * degrees and draws the drawable through a matrix built by Camera. It then schedules its own next
 * frame, so once drawn the animation keeps itself going.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selvavik.hotel.view.R;

public class LoadingView extends View{
	Camera camera = new Camera();
	Matrix matrix = new Matrix();
	
	int res;
	int currentDrawPos;
	
	Drawable currentDrawable;
	
	boolean activity = false;
	
	long startTime = 0;
	/**
	 * Milliseconds for one half turn.
	 */
	float duration = 600;
	
	public LoadingView(Context context) {
		super(context);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		res =  R.drawable.loading_icon;
		currentDrawPos = 0;
		setCurrentDrawable(0);
	}
	
	protected void onDraw(Canvas canvas) {
		// The clock starts on the first drawn frame, not at construction.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
		
		float r = computeRotate(System.currentTimeMillis() - startTime);
		
		camera.save();
		camera.rotateY(r);
		matrix.reset();
		camera.getMatrix(matrix);
		// Shifting by half the view size before the camera transform and back afterwards makes the
		// flip turn about the view's centre instead of its top-left corner.
		matrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
		matrix.postTranslate(getWidth() / 2, +getHeight() / 2);
		camera.restore();
		canvas.save();
		canvas.concat(matrix);

		currentDrawable.draw(canvas);
		canvas.restore();
		
		// At 180 degrees the clock restarts, so the next frame begins again at 0 after a longer
		// 160 ms pause. Otherwise a frame comes every 60 ms.
		if (r >= 180) {
			startTime = System.currentTimeMillis();
			postInvalidateDelayed(160);
		}else {
			postInvalidateDelayed(60);
		}
	}
	
	/**
	 * Maps elapsed time linearly onto degrees and caps the result at 180. For example, 300 ms
	 * gives 300 * 180 / 600 = 90, and 900 ms gives 180.
	 */
	private float computeRotate(long delta) {
		float r = delta * 180 / duration;
		return Math.min(180, r);
	}
	
	private void setCurrentDrawable(int pos) {
		currentDrawPos = pos;
		
		currentDrawable = getResources().getDrawable(res);
		currentDrawable.setBounds(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		activity = true;
	};
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		activity = false;
	};
	
	/**
	 * Ignores the measure specs and always takes the drawable's intrinsic size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
	};
}
