package com.selvavik.hotel.widget.ZoomableImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture can be zoomed with two fingers or a double tap and dragged with one
 * finger. The picture starts fitted and centred in the view; zoom stays between that fit (1x)
 * and 3x, and a zoomed picture can not be dragged past its edges. getImageMatrix() is the matrix
 * the picture is drawn with, so a caller can render exactly what the user sees.
 */
public class PhotoView extends ImageView {
	static final float MIN_SCALE = 1f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3f;

	/** Fits the drawable into the view. */
	final Matrix baseMatrix = new Matrix();
	/** The user's zoom and drag on top of baseMatrix. */
	final Matrix suppMatrix = new Matrix();
	final Matrix drawMatrix = new Matrix();
	final float[] matrixValues = new float[9];
	final RectF displayRect = new RectF();
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// The factor is cut so the result stays inside MIN_SCALE..MAX_SCALE.
				factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) return false;
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Steps through fit, middle and full zoom around the tapped point.
				float scale = getScale();
				float target = scale < MID_SCALE - 0.01f ? MID_SCALE : scale < MAX_SCALE - 0.01f ? MAX_SCALE : MIN_SCALE;
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Zooming needs the matrix scale type; other types are ignored.
	}

	/** setImageBitmap comes through here as well. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor sets an XML src before this class's fields exist; setFrame
		// fits that picture later.
		if (suppMatrix != null) resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		if (changed) resetMatrix();
		return changed;
	}

	/** The shown picture as a bitmap, or null when it is not a bitmap. */
	public Bitmap getBitmap() {
		Drawable d = getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** Zoom relative to the fitted picture, 1 when fitted. */
	float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private void resetMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the picture covering the view where it can, centred where it is smaller, and shows it. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(displayRect);
			int vw = getWidth() - getPaddingLeft() - getPaddingRight();
			int vh = getHeight() - getPaddingTop() - getPaddingBottom();
			suppMatrix.postTranslate(fixOffset(displayRect.left, displayRect.right, vw),
					fixOffset(displayRect.top, displayRect.bottom, vh));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private static float fixOffset(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) return (viewSize - size) / 2 - start;
		if (start > 0) return -start;
		if (end < viewSize) return viewSize - end;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) return super.onTouchEvent(event);
		// While zoomed or pinching, parents such as a pager must not take the gesture.
		if (getParent() != null && (getScale() > MIN_SCALE || event.getPointerCount() > 1)) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
