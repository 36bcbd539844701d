/*
 * LinearLayout that draws a blurred copy of a background image behind its children, covered with a
 * dark translucent tint. onBgChange, the MainAutoScrollImageView.OnBgChange callback, finds this
 * layout's vertical position in the window and calls bluring. bluring draws the matching part of
 * the image into a half-size bitmap, blurs it with Blur.fastblur, stores it in bgBm and requests a
 * redraw. dispatchDraw then stretches bgBm over rect and paints the tint before the children. blur
 * instead sets a blurred bitmap as the view background.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selvavik.hotel.utility.Blur;

public class BlurLayout extends LinearLayout implements MainAutoScrollImageView.OnBgChange {

	public BlurLayout(Context context) {
		super(context);
		init(null);
	}

	public BlurLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	View behindView;
	Paint paint;
	Rect rect;
	
	public void setBehindView(View behindView) {
		this.behindView = behindView;
	}


	private void init(AttributeSet attrs) {
		paint = new Paint();
		// Black with alpha 0x40, about a quarter opaque, used as the tint over the blurred image.
		paint.setColor(0x40000000);
		paint.setStyle(Paint.Style.FILL);
	}

	private void blur(Bitmap bkg, int top) {
		float scaleFactor = 2;
		float radius = 10;
		// Half size in each direction: a 600x200 layout blurs a 300x100 bitmap, so the blur works
		// on a quarter of the pixels. The measured size must be non-zero, since createBitmap
		// rejects a zero width or height.
		Bitmap overlay = Bitmap.createBitmap((int) (getMeasuredWidth() / scaleFactor), (int) (getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.save();
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		int visibleWidth = getWidth();
		int visibleHeight = getHeight();

		// Starts at top so the part of the image above this layout is skipped.
		Rect src = new Rect(0, top, visibleWidth, bkg.getHeight());

		RectF dest = new RectF(0, 0, overlay.getWidth(), overlay.getHeight());

		canvas.drawBitmap(bkg, src, dest, paint);
		canvas.restore();
		overlay = Blur.fastblur(getContext(), overlay, (int) radius);
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < 16) {
			setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
		} else {
			setBackground(new BitmapDrawable(getResources(), overlay));
		}
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		rect = new Rect(0, 0, r-l, b-t);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Order matters: the blurred image first, then the tint, then the children drawn on top.
		canvas.save();
		if (bgBm != null) {
			canvas.drawBitmap(bgBm, srcRect, rect, null);
		}
		canvas.drawRect(rect, paint);
		canvas.restore();
		super.dispatchDraw(canvas);
	}
	
	Bitmap bgBm;
	Rect srcRect;
	private void bluring(Bitmap currentImg, Rect curImgRect, Rect dstRect, int top) {
		float scaleFactor = 2;
		float radius = 10;
		Bitmap overlay = Bitmap.createBitmap((int) (getMeasuredWidth() / scaleFactor), (int) (getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.save();
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		int visibleWidth = getWidth();
		int visibleHeight = getHeight();

		// Shifts the crop's top down by this layout's window position: curImgRect (360,0,840,800)
		// with top 300 gives (360,300,840,800).
		Rect src = new Rect(curImgRect.left, curImgRect.top + top, curImgRect.right, curImgRect.bottom);

		RectF dest = new RectF(0, 0, overlay.getWidth(), overlay.getHeight());

		canvas.drawBitmap(currentImg, src, dest, paint);
		canvas.restore();
		overlay = Blur.fastblur(getContext(), overlay, (int) radius);
		bgBm = overlay;
		srcRect = new Rect(0, 0,overlay.getWidth(), overlay.getHeight());
		// postInvalidate queues the redraw and can also be called off the UI thread.
		postInvalidate();
	}


	@Override
	public void onBgChange(Bitmap currentImg, Rect curImgRect, Rect dstRect) {
		int[] location = new int[2];
		getLocationInWindow(location);
		bluring(currentImg, curImgRect, dstRect, location[1]);
		// Refreshes rect to the current size, since onBgChange can arrive before or after
		// onLayout.
		rect = new Rect(0, 0, getWidth(), getHeight());
	}
}
