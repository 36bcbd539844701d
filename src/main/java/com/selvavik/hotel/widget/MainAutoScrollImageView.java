/*
 * Shows a background image that pans slowly back and forth. On each layout it records the view
 * bounds. On the first layout it also picks an image from a fixed list, either at showPosition or
 * at random, and works out how far the visible window can slide. Each draw scales a window of the
 * bitmap into the view, moves the window two pixels and reports it to an optional OnBgChange
 * listener. The window is as tall as the image and has the view's aspect ratio. The draw
 * reschedules itself every 50 ms while there is room to pan.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selvavik.hotel.view.R;

public class MainAutoScrollImageView extends View{

	public MainAutoScrollImageView(Context context) {
		super(context);
		init();
	}

	public MainAutoScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MainAutoScrollImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	OnBgChange mOnBgChange;

	ImgAnimateInfo curImgAi = new ImgAnimateInfo();

	Rect dstRect;

	Bitmap currentImg;

	Rect curImgRect;

	Paint curImgPaint = new Paint();

	static final int[] imgs = { R.drawable.scene_bg,
			R.drawable.scene_bg,R.drawable.scene_bg };

	/**
	 * A negative value means pick an image at random. It is read only when the image is first set
	 * up during layout.
	 */
	private int showPosition = -1;

	private void init() {
		curImgPaint = new Paint();
	}

	public void setShowPosition(int showPosition) {
		this.showPosition = showPosition;
	}

	public void setmOnBgChange(OnBgChange mOnBgChange) {
		this.mOnBgChange = mOnBgChange;
	}

	/**
	 * Runs only once: after currentImg is set, later layouts keep the same image and scroll range.
	 */
	private void setupCurImg() {
		if (currentImg == null) {
			int index = showPosition;
			if (index < 0) {
				// Math.random() is always below 1, so index already falls in 0 to length - 1; the
				// min call only guards the upper end.
				index = (int) (Math.random() * imgs.length);
				index = Math.min(index, imgs.length - 1);
			}

			currentImg = cropImg(index, curImgAi);
		}
	}

	private Bitmap cropImg(int page, ImgAnimateInfo imgInfo) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), imgs[page]);

		float viewwidth = getWidth();
		float viewheight = getHeight();

		// The source window keeps the full bitmap height and takes the view's aspect ratio. For
		// example, a 1000 x 500 bitmap in a 400 x 400 view gives srcWidth 500 and scrollRange 500.
		// A zero height with a non-zero width makes the ratio infinite, which casts to
		// Integer.MAX_VALUE and is clamped to the bitmap width, leaving scrollRange at 0 so
		// nothing pans.
		int srcWidth = (int) (bm.getHeight() * (viewwidth / viewheight));
		srcWidth = Math.min(srcWidth, bm.getWidth());
		
		imgInfo.scrollRange = (bm.getWidth() - srcWidth);
		 imgInfo.paddingLeft = 0;

		return bm;
	}

	/**
	 * Paints only the current bitmap window and does not call super.draw. Before cropImg runs,
	 * scrollRange still holds its default of 20, so the 50 ms redraw loop is already running by
	 * then.
	 */
	public void draw(Canvas canvas) {
		drawCurrentImg(canvas);

		if (curImgAi.scrollRange > 0) {
			postInvalidateDelayed(50);
		}
	}

	private void drawCurrentImg(Canvas canvas) {
		if (currentImg != null) {
			if (curImgRect == null) {
				// The left edge is paddingLeft and the right edge works out to paddingLeft +
				// (width - scrollRange), so the window width stays constant as it slides.
				curImgRect = new Rect(curImgAi.paddingLeft, 0, currentImg
						.getWidth()
						- (curImgAi.scrollRange - curImgAi.paddingLeft),
						currentImg.getHeight());
			} else {
				curImgRect.set(curImgAi.paddingLeft, 0, currentImg.getWidth()
						- (curImgAi.scrollRange - curImgAi.paddingLeft),
						currentImg.getHeight());
			}
			canvas.drawBitmap(currentImg, curImgRect, dstRect, curImgPaint);

			if (curImgAi.scrollRange > 0) {
				curImgAi.scroll();

				if (mOnBgChange != null) {
					mOnBgChange.onBgChange(currentImg, curImgRect, dstRect);
				}
			}
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		dstRect = new Rect(0, 0, getWidth(), getHeight());

		setupCurImg();
	}

	public interface OnBgChange {
		void onBgChange(Bitmap src, Rect srcRect, Rect dstRect);
	}

	@SuppressWarnings("unused")
	class ImgAnimateInfo {
		public int paddingLeft = 0;
		public int direction = 0;
		public int scrollRange = 20;

		/**
		 * Moves 2 pixels per call and bounces between 0 and scrollRange, clamping at each end.
		 * With scrollRange 5 it goes 2, 4, 5, 3, 1, 0, 2.
		 */
		public void scroll() {
			if (direction == 0) {
				paddingLeft += 2;
				if (paddingLeft >= scrollRange) {
					paddingLeft = scrollRange;
					direction = 1 - direction;
				}
			} else {
				paddingLeft -= 2;
				if (paddingLeft <= 0) {
					paddingLeft = 0;
					direction = 1 - direction;
				}
			}
		}
	}
}
