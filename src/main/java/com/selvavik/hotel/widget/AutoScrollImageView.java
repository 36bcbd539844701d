/*
 * Draws a full-size background that slowly pans side to side and cross-fades between page images
 * as a paired MViewPager is swiped. draw paints the coming image, then the current one over it
 * with an alpha taken from the swipe offset, and posts another redraw after 60 ms, so the view
 * keeps animating. Each image is drawn through a source Rect whose left edge, kept in
 * ImgAnimateInfo, moves 2 px per frame between 0 and scrollRange. Bitmaps are decoded from imgs
 * into cache, which AsyncLoadTask shares to preload neighbouring pages on TaskManager; every
 * access locks cache. setBackPage must be called before pager or touch callbacks arrive, since
 * they read backPage.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.view.R;

import java.util.LinkedHashMap;

public class AutoScrollImageView extends View implements InnScrollView.OnScrollChangedListener, MViewPager.OnPageChangeListener, View.OnTouchListener {
	MViewPager backPage;//真正实现翻页效果的page
	Bitmap currentImg;//当前显示的图
	Bitmap comingImg;//下一页要显示的图
	/**
	 * RGB_565 stores 2 bytes per pixel and has no alpha channel.
	 */
	BitmapFactory.Options bitmapOptions;
	// the pages' images, as in MainAutoScrollImageView
	static final int[] imgs = { R.drawable.scene_bg,
			R.drawable.scene_bg,R.drawable.scene_bg };

	ImgAnimateInfo curImgAi;
	ImgAnimateInfo comingImgAi;

	Paint comingImgPaint;
	Paint curImgPaint;

	int currentPage = 0;
	int comingPage = -1;
	int animItem = -1;//当返回的item的page和animItem不一致时不播放动画

	Rect curImgRect;
	Rect comingImgRect;
	Rect dstRect;
	
	LinkedHashMap<Integer, Bitmap> cache;
	AsyncLoadTask asyncLoadTask;

	public void setBackPage(MViewPager backPage) {
		this.backPage = backPage;
	}

	/**
	 * Moves paddingLeft back and forth: with scrollRange 20 and a start of 10, it goes 12, 14 …
	 * 20, turns, then 18 … 0 and turns again.
	 */
	class ImgAnimateInfo {
		public int paddingLeft = 0;
		/**
		 * 滚动的方向;0向右；1向左 
		 */
		public int direction = 0;
		public int scrollRange = 20;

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

	public AutoScrollImageView(Context context) {
		super(context);
		init();
	}

	public AutoScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoScrollImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 3 is only the initial capacity; entries are trimmed in AsyncLoadTask.
		cache = new LinkedHashMap<Integer, Bitmap>(3);
		curImgAi = new ImgAnimateInfo();
		comingImgAi = new ImgAnimateInfo();
		comingImgPaint = new Paint();
		curImgPaint = new Paint();
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	@Override
	public void onMyScrollChanged(int l, int t, int oldl, int oldt) {
	}

	private void setupCurImg() {
		currentImg = cropImg(currentPage, curImgAi);
	}

	private void setupComintImg() {
		if (comingPage < 0 || comingPage >= imgs.length) {
			comingImg = null;
			return;
		}
		comingImg = cropImg(comingPage, comingImgAi);
	}

	/**
	 * Returns the whole cached bitmap, decoding and caching it on a miss, and sets imgInfo so
	 * drawing shows a view-shaped slice centred on it. Example: a 1200x800 bitmap in a 480x800
	 * view gives srcWidth 480, scrollRange 720 and paddingLeft 360. It reads getWidth and
	 * getHeight, so it belongs after layout.
	 */
	private Bitmap cropImg(int page, ImgAnimateInfo imgInfo) {
		System.currentTimeMillis();
		Bitmap bm;
		synchronized (cache) {
			bm = cache.get(page);
			if(bm==null){
				bm = BitmapFactory.decodeResource(getResources(), imgs[page], bitmapOptions);
				cache.put(page, bm);
			}
		}
		float viewwidth = getWidth();
		float viewheight = getHeight();
		int srcWidth = (int) (bm.getHeight() * (viewwidth / viewheight));
		// Capping at the bitmap width keeps scrollRange at zero or above.
		srcWidth = Math.min(srcWidth, bm.getWidth());
		imgInfo.scrollRange = bm.getWidth() - srcWidth;
		imgInfo.paddingLeft = imgInfo.scrollRange / 2;
		return bm;
	}

	@Override
	public void draw(Canvas canvas) {
		drawComingImg(canvas);
		drawCurrentImg(canvas);
		// Schedules the next frame about 16 times a second, so pan and fade advance without other
		// triggers.
		postInvalidateDelayed(60);
	}

	private void drawCurrentImg(Canvas canvas) {
		if (currentImg != null) {
			if(curImgRect == null){
					// The slice runs from paddingLeft to width minus the rest of the range, so its
					// width stays srcWidth: 360 to 840 in the example above. dstRect then scales
					// it to the view.
					curImgRect = new Rect(curImgAi.paddingLeft , 0, currentImg.getWidth() - (curImgAi.scrollRange - curImgAi.paddingLeft), currentImg.getHeight());
			}else{
				curImgRect.set(curImgAi.paddingLeft, 0, currentImg.getWidth() - (curImgAi.scrollRange - curImgAi.paddingLeft), currentImg.getHeight());
			}
			canvas.drawBitmap(currentImg, curImgRect, dstRect, curImgPaint);
			// Advanced after drawing, so the next frame shows the shifted slice.
			curImgAi.scroll();
		}
	}

	private void drawComingImg(Canvas canvas) {
		if (comingImg != null) {
			if (comingImgRect == null) {
				comingImgRect = new Rect(comingImgAi.paddingLeft, 0, comingImg.getWidth() - (comingImgAi.scrollRange - comingImgAi.paddingLeft), comingImg.getHeight());
			} else {
				comingImgRect.set(comingImgAi.paddingLeft, 0, comingImg.getWidth() - (comingImgAi.scrollRange - comingImgAi.paddingLeft), comingImg.getHeight());
			}
			canvas.drawBitmap(comingImg, comingImgRect, dstRect, comingImgPaint);
			comingImgAi.scroll();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputed on every layout so the crop matches the new size; then the neighbours of page
		// 0 are preloaded.
		dstRect = new Rect(0, 0, getWidth(), getHeight());
		setupCurImg();
		TaskManager.getInstance().executeTask(new AsyncLoadTask(getContext(), 0));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int curItem = backPage.getCurrentItem();
		// Animates only while a drag or settle recorded animItem for the pager's current item; a
		// zero offset means no swipe in progress.
		if (animItem == curItem && positionOffset != 0) {
			if (position < curItem) {//向前一页滑动
				if (comingImg == null || comingPage != currentPage - 1) {
					comingPage = currentPage - 1;
					setupComintImg();
				}
				// Swiping back, the offset falls towards 0 as the earlier page comes in: at 0.25
				// the current image has alpha 63, showing mostly the coming one.
				curImgPaint.setAlpha((int) (255 * positionOffset));
			} else if (position == curItem) {//向后一页滑动
				if (comingImg == null || comingPage != currentPage + 1) {
					comingPage = currentPage + 1;
					setupComintImg();
				}
				// Swiping forward, the offset rises from 0: at 0.25 the alpha is 191.
				curImgPaint.setAlpha((int) (255 * (1 - positionOffset)));
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (currentPage != position) {
			animItem = -1;
			currentPage = position;
			setupCurImg();
			// setupCurImg has just recentred the old curImgAi; after the swap the new current
			// image keeps the pan state it had as the coming image, and the recentred object
			// serves the next coming image.
			ImgAnimateInfo tmp = curImgAi;
			curImgAi = comingImgAi;
			comingImgAi = tmp;
		}
		// Runs even when the page did not change: clears the fade and coming image and preloads
		// around the selected position.
		animItem = -1;
		curImgPaint.setAlpha(255);
		comingPage = -1;
		comingImg = null;
		TaskManager.getInstance().executeTask(new AsyncLoadTask(getContext(), position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 stops animation; states 1 and 2 record the current item so onPageScrolled will
		// animate.
		switch (state) {
		case 0:
			animItem = -1;
			break;
		case 1:
		case 2:
			animItem = backPage.getCurrentItem();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			animItem = backPage.getCurrentItem();
			break;
		}
		// Returns false so the touch event still goes on to other handlers.
		return false;
	}
	
	/**
	 * Runs on TaskManager and preloads pos-1 and pos+1 into cache, first dropping pages two away
	 * once more than 3 are cached; pos 2 drops 0 and 4, skips 3 as out of range and loads 1.
	 * Decoding happens while the lock is held, so a cropImg waiting on cache blocks until it ends.
	 */
	class AsyncLoadTask extends InnmallTask{
		int asyncLoadingPage = 0;
		@Override
		protected Object onTaskLoading() throws Exception {
			int pos = asyncLoadingPage;
			synchronized (cache) {
				if(cache.size()>3){
					cache.remove(pos-2);
					cache.remove(pos+2);
				}
				int idx = pos+1;
				if(idx>=0&&idx<imgs.length&&!cache.containsKey(idx)){
					cache.put(idx, BitmapFactory.decodeResource(getResources(), imgs[idx], bitmapOptions));
				}
				idx = pos-1;
				if(idx>=0&&idx<imgs.length&&!cache.containsKey(idx)){
					cache.put(idx, BitmapFactory.decodeResource(getResources(), imgs[idx], bitmapOptions));
				}
			}
			return null;
		}
		public AsyncLoadTask(Context context,int page) {
			super(context, false);
			this.asyncLoadingPage = page;
		}
		
	}
}
