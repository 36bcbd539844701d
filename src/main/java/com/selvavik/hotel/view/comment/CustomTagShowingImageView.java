/*
 * Draws a picture with text labels ("tags") laid over it, and animates them: labels fade in and
 * out, and each label's marker icon pulses and sends out ripple rings. Callers fill the tag list
 * and switch display on or off through setShowTags, setTagsAutoShowing and hideTagsAtOnce, and
 * these setters share showTags and startTime with onDraw. onDraw works out every frame from the
 * time elapsed since startTime, and a background thread keeps asking for new frames while the view
 * is attached. Each draw writes the measured right and bottom edges back into the tag's position
 * Rect, and onTouchEvent hit-tests against those edges. getImagePath paints the tags at full
 * opacity onto a copy of the square bitmap kept by setImageBitmap, and onMeasure keeps the view
 * square when its width is exact.
 */
package com.selvavik.hotel.view.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.comment.CustomTagImageView.Tag;
import com.selvavik.hotel.widget.RemoteImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomTagShowingImageView extends RemoteImageView{
	/**
	 * Each tag's position Rect holds an anchor (left, top) set by the caller; onDraw and
	 * getImagePath overwrite its right and bottom with the drawn extent. setTags replaces this
	 * list with the caller's own list, so later adds and clears change that list.
	 */
	private List<Tag> tags = new ArrayList<Tag>();
	/**
	 * Screen-width square copy of the first non-null bitmap passed to setImageBitmap; later
	 * bitmaps do not replace it.
	 */
	private Bitmap mBitmap;
	int screenWidth;
	/**
	 * Scale from a 720-pixel-wide layout to this screen, applied to every pixel constant in
	 * drawing; e.g. a 1080-pixel screen gives 1.5, so the 54-pixel label height becomes 81.
	 */
	float imgRating;
	/**
	 * Index into tags of the label pressed on ACTION_DOWN, or -1 when none; getImagePath gives
	 * that tag the selected background.
	 */
	private int touchingTagIndex = -1;
	/**
	 * True while labels are shown (fade-in plus looping icon animation); when false, onDraw only
	 * plays a fade-out for 300 ms after startTime.
	 */
	private boolean showTags = false;
	/**
	 * Gate for showing: setShowTags(true) and setTagsAutoShowing do nothing until this is true.
	 */
	private boolean isImageLoaded = false;
	/**
	 * When false, icons are drawn still at full size instead of pulsing and rippling.
	 */
	private boolean isshowanime = true;
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * Wall-clock milliseconds at the last show or hide change; onDraw measures both the fade and
	 * the 1800 ms icon loop from here.
	 */
	private long startTime;
	Bitmap bmpIconLocation,bmpIconNormal;
	/**
	 * paint carries the fading white text colour and is also used for icons; loopPaint carries
	 * only the ripple circle colour, so the two alphas never interfere.
	 */
	private Paint paint,loopPaint;
	private Context mContext;
	private Runnable redraw;
	private Thread redrawing;
	
	/**
	 * Every constructor stores the context and calls init, which needs resources and the window
	 * service.
	 */
	public CustomTagShowingImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CustomTagShowingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CustomTagShowingImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	/**
	 * Reads the screen width, derives imgRating, loads the two marker icons and builds the paints
	 * and the redraw loop; it must run before any draw or measure, because all layout math uses
	 * screenWidth and imgRating.
	 */
	@SuppressWarnings("deprecation")
	private void init(){
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display.getWidth is deprecated, hence the annotation; the value is in pixels for the
		// default display.
		screenWidth  = display.getWidth();
		imgRating = screenWidth / 720.0f;
		// The cast requires each resource to decode as a BitmapDrawable; get() is called right
		// away and the field then holds its result directly.
		bmpIconNormal = new WeakReference<Bitmap>(((BitmapDrawable)getResources().getDrawable(R.drawable.tag_icon_normal)).getBitmap()).get();
		bmpIconLocation = new WeakReference<Bitmap>(((BitmapDrawable)getResources().getDrawable(R.drawable.tag_icon_location)).getBitmap()).get();
		paint = new Paint();
		paint.setAntiAlias(true);
		loopPaint = new Paint();
		loopPaint.setAntiAlias(true);
		
		// Background loop that invalidates about every 15 ms. i steps 0, 5, 10, 15 with a 5 ms
		// sleep each time, and posts once i exceeds 10. postInvalidate is used because this is not
		// the UI thread. A thread runs it from onAttachedToWindow until onDetachedFromWindow
		// interrupts it.
		redraw = new Runnable(){
			public void run() {
				int i = 0;
				//循环触发重绘以驱动动画
				while (true) {
					if(i>10){
						postInvalidate();
						i = 0;
						continue;
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						// Interruption is the only way this loop ends; it comes from
						// onDetachedFromWindow.
						return;
					}
					i+=5;
				}
				
				
			};
		};
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new thread is made on every attach and the field keeps only the latest one, so
		// detaching stops only that one.
		redrawing = new Thread(redraw);
		redrawing.start();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// If the interrupt arrives while the thread is not sleeping, the interrupt flag stays set
		// and the next Thread.sleep throws at once, so the loop still exits.
		redrawing.interrupt();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Containment includes all four edges. The first rect that contains the point stops the loop,
	 * because isClicked is overwritten on each pass. With no rects the result is false.
	 */
	private boolean checkClickValid(float x,float y,Rect... rects){
		boolean isClicked = false;
		for (Rect rect : rects) {
			isClicked = (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom);
			if(isClicked){
				break;
			}
		}
		return isClicked;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// Tags are tested in list order and the first hit wins. Before the first draw, only
			// the caller's original Rect is tested. On a miss, touchingTagIndex keeps its old
			// value, which is -1 after any UP.
			for (int i=0;i<tags.size();i++) {
				Tag tag = tags.get(i);
				boolean isLocationTouched = checkClickValid(lastX, lastY,tag.position);
				if(isLocationTouched){
					touchingTagIndex = i;
					break;
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			break;
			
		case MotionEvent.ACTION_UP:
			
			if(touchingTagIndex != -1 && getShowTags()){
				Tag tag = tags.get(touchingTagIndex);
				if(tag.type != 102){
					
				}else{
				
				}
			}
			// Reset on every UP, so the selected background in getImagePath shows only while a
			// finger is down on a tag.
			touchingTagIndex = -1;
			break;
		default:
			break;
		}
		// Returning true consumes every event; the view must claim ACTION_DOWN in order to receive
		// the later MOVE and UP.
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if(mBitmap == null && bm != null){
			// Scaled to screenWidth by screenWidth whatever the source shape; e.g. an 800x600
			// bitmap on a 1080-pixel screen becomes 1080x1080.
			mBitmap = Bitmap.createScaledBitmap(bm, screenWidth,screenWidth, true);
		}
		
	}
	
	/**
	 * Works only once the image is loaded. It shows the labels and stamps startTime for the
	 * fade-in, then 2000 ms later hides them and restamps, so onDraw plays the 300 ms fade-out.
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, such as the UI thread.
	 */
	public void setTagsAutoShowing(){
		if(isImageLoaded){
			showTags = true;
			startTime = new Date().getTime();
	
			new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// If the labels were already hidden in the meantime, startTime is left
							// alone so that fade-out is not restarted.
							if(showTags){
								showTags = false;
								startTime = new Date().getTime();
							}
							
						}
					}, 2000);
		}
		
	}
	
	public void setTags(List<Tag> tags){
		// Stored by reference, not copied; addTag and removeAllTags then mutate the caller's list,
		// so it must be modifiable.
		this.tags = tags;
	}
	
	/**
	 * The Rect is stored as given, and drawing later rewrites its right and bottom.
	 */
	public void addTag(Rect position,String content,int type,boolean isRotated){
		Tag tag = new Tag();
		tag.position = position;
		tag.content = content;
		tag.type = type;
		tag.rotated = isRotated;
		tags.add(tag);
		
	}
	public void addTag(Tag tag){
		// Copies the fields into a new Tag, but both Tags share the same position Rect.
		addTag(tag.position, tag.content,tag.type,tag.rotated);
	}
	
	/**
	 * A request to show is ignored until the image is loaded, while hiding always takes effect.
	 * startTime is restamped in every case, even when showTags did not change, which restarts the
	 * fade and the icon loop.
	 */
	public void setShowTags(boolean isShow){
		if(isShow && isImageLoaded){
			this.showTags = isShow;
		}else if(!isShow){
			this.showTags = isShow;
		}
		startTime = new Date().getTime();
	}
	
	public void setImageAnimetion(boolean isshow){
		isshowanime = isshow;
	}
	
	public void hideTagsAtOnce(){
		// startTime is not touched here, so a fade-out is drawn only if the last stamp is under
		// 300 ms old; otherwise the labels disappear on the next frame.
		this.showTags = false;
	}
	
	public boolean getShowTags(){
		return this.showTags;
	}
	
	public void setImageLoaded(boolean isImageLoaded){
		this.isImageLoaded = isImageLoaded;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Two modes: while shown, labels fade in and icons loop; once hidden, labels fade out over
		// 300 ms and are then not drawn at all.
		if (showTags) {
			long deltTime = new Date().getTime() - startTime;
			// The icon loop repeats every 1800 ms: 0-600 ms is a scale bounce, and 600-1200 ms and
			// 1200-1800 ms each draw one expanding ripple ring.
			long loopDeltTime = deltTime % 1800;
			// Smallest icon scale, reached at 100 ms into each loop.
			float midScal = 0.7f;
			for (Tag tag : tags) {
				// Rotated tags draw the background from the anchor and put the icon after it on
				// the right; other tags put the icon at the anchor and the background after it.
				NinePatchDrawable dwTagNormalBg = (NinePatchDrawable) getResources().getDrawable(tag.rotated? R.drawable.tag_normal_rotate : R.drawable.tag_normal);
				//--------------透明度的渐变-------------动画
				float rating = (float)deltTime / 300.0f;
				
				// Fade-in reaches full opacity at 300 ms and stays there; e.g. at 150 ms rating is
				// 0.5 and alpha is 127.
				rating = rating >= 1?1:rating;
				
				String strHexRating = Integer.toHexString((int)(255*(rating)));
				if(strHexRating.length() == 1){
					// Pads the alpha to two hex digits so parseColor receives #AARRGGBB; e.g. 10
					// gives "a", which becomes "0a".
					strHexRating = "0"+strHexRating;
				}
				paint.setColor(Color.parseColor("#"+strHexRating+"FFFFFF")); 
				paint.setTextSize(25*imgRating);
				
				String content = tag.content;
				Rect rect = new Rect();
				int maxWid = 0,iHei = 0,iWid = 0;
				// Content is split on '['. In each later piece, the text before ']' is not drawn;
				// a 32-pixel inline icon takes its place and the text after ']' follows. E.g.
				// "Pool [x] open" measures width("Pool ") + 32 + width(" open") at scale 1.
				// String.split drops trailing empty strings, so "x]" yields one element and no
				// text after the icon.
				String[] strnums = content.split("\\[");
				paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
				maxWid += rect.right - rect.left;
				if(strnums.length > 1){
					for (int i = 1; i < strnums.length; i++) {
						String[] strshouye = strnums[i].split("]");
						
						maxWid += 32*imgRating;
						
						if(strshouye.length > 1){
							
							paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
							maxWid += rect.right - rect.left;
						}
					}
				}
				if (!tag.rotated) {
					// Type 103 uses the location icon with a 22x28 box; all other types use a
					// 20x20 box. These sizes drive icon placement.
					if(tag.type == 103){
						iHei = 28;
						iWid = 22;
					}else{
						iHei = 20;
						iWid = 20;
					}
					Rect rectFill = new Rect();
					rectFill.left = tag.position.left;
					// Total extent covers icon plus background: text width + iWid + 56; e.g. at
					// scale 1, with 100 pixels of text on a 20-wide icon, right is left + 176.
					rectFill.right = rectFill.left + maxWid + (int)((iWid + 56)*imgRating);  
					rectFill.top = tag.position.top;
					rectFill.bottom = rectFill.top + (int)(54*imgRating);
					
					if(isshowanime){
						// Scale bounce: 1 to 0.7 over 0-100 ms, 0.7 to 1.3 over 100-400 ms, then
						// 1.3 back to 1 over 400-600 ms; e.g. at 250 ms midRating is 0.5 and the
						// scale is 0.7 + 0.6 * 0.5 = 1.0.
						if(loopDeltTime <= 600){
							
							float newRating;
							if(loopDeltTime <= 100){
								float midRating = (loopDeltTime / 100.0f);
								newRating = 1 - (1-midScal)*midRating;
							}else if(loopDeltTime <= 400){
								float midRating = ((float)loopDeltTime - 100) / 300.0f;
								newRating = midScal + (1.3f-midScal) * midRating;
							}else{
								float midRating = ((float)loopDeltTime - 400) / 200.0f;
								newRating = 1.3f - (1.3f - 1) * midRating;
							}
							// Fixes the icon's centre (its box bottom-aligned in the 54-pixel row)
							// and places the top-left at centre minus half the scaled size.
							// preScale applies the scale before the translation, so the bitmap
							// grows about that centre.
							float rating_x = rectFill.left + iWid*imgRating/2;
							float rating_y = rectFill.top + (54-iHei)*imgRating + iHei*imgRating/2;
							float x = rating_x - iWid*imgRating * (newRating) /2;
							float y = rating_y - iHei*imgRating * (newRating) /2;
							Matrix matrix = new Matrix();
							matrix.setTranslate(x, y);
							matrix.preScale(newRating, newRating);
							canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
						}else if(loopDeltTime <= 1200){
							long loopDeltTimeAlpha = loopDeltTime - 600;
							float loopRatingAlpha = 1 - (loopDeltTimeAlpha/600.0f);
							loopRatingAlpha = loopRatingAlpha < 0 ? 0:loopRatingAlpha;
							String strHexLoopRating = Integer.toHexString((int)(255*(loopRatingAlpha)));
							if(strHexLoopRating.length() == 1){
								strHexLoopRating = "0"+strHexLoopRating;
							}
							loopPaint.setColor(Color.parseColor("#"+strHexLoopRating+"000000"));
							canvas.drawCircle(rectFill.left+ (tag.type == 103?6:0) + iWid / 2.0f * imgRating, rectFill.top + 42 * imgRating, 35 * (1-loopRatingAlpha) * imgRating, loopPaint);
							Matrix matrix = new Matrix();
							matrix.setTranslate(rectFill.left, rectFill.top + (54-iHei)*imgRating);
							canvas.drawBitmap( tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
						}else{
							long loopDeltTimeAlpha = loopDeltTime - 1200;
							float loopRatingAlpha = 1 - (loopDeltTimeAlpha/600.0f);
							loopRatingAlpha = loopRatingAlpha < 0 ? 0:loopRatingAlpha;
							String strHexLoopRating = Integer.toHexString((int)(255*(loopRatingAlpha)));
							if(strHexLoopRating.length() == 1){
								strHexLoopRating = "0"+strHexLoopRating;
							}
							loopPaint.setColor(Color.parseColor("#"+strHexLoopRating+"000000"));
							canvas.drawCircle(rectFill.left+ (tag.type == 103?6:0) + iWid / 2.0f * imgRating, rectFill.top + 42 * imgRating, 35 * (1-loopRatingAlpha) * imgRating, loopPaint);
							Matrix matrix = new Matrix();
							matrix.setTranslate(rectFill.left, rectFill.top + (54-iHei)*imgRating);
							canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
						}
					}else{
						// With scale 1, the centred maths reduces to drawing the icon at (left,
						// top + (54 - iHei) * imgRating).
						float newRating = 1;
						float rating_x = rectFill.left + iWid*imgRating/2;
						float rating_y = rectFill.top + (54-iHei)*imgRating + iHei*imgRating/2;
						float x = rating_x - iWid*imgRating * (newRating) /2;
						float y = rating_y - iHei*imgRating * (newRating) /2;
						Matrix matrix = new Matrix();
						matrix.setTranslate(x, y);
						matrix.preScale(newRating, newRating);
						canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
					}
					
					
					
					// Moves the background past the icon while right stays put, so the background
					// is maxWid + 48 scaled pixels wide, the same as the rotated layout.
					rectFill.left = tag.position.left + (int)((iWid + 8)*imgRating);
					dwTagNormalBg.setAlpha((int)(255*(rating)));
					dwTagNormalBg.setBounds(rectFill);
					dwTagNormalBg.draw(canvas);
					
					int iLeft = 0;
					paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
					// Text starts 30 scaled pixels into the background, with the baseline 37 below
					// its top.
					canvas.drawText(strnums[0], rectFill.left + 30*imgRating, rectFill.top + 37*imgRating, paint);
					iLeft += rect.right - rect.left;
					if(strnums.length > 1){
						for (int i = 1; i < strnums.length; i++) {
							String[] strshouye = strnums[i].split("]");
							Drawable dr = null;
							if(dr==null){
								dr = getResources().getDrawable(R.drawable.icon_refresh);
							}
							// Inline icons are 32x32 scaled, 13 below the top, and iLeft moves
							// past each one before the next text run.
							dr.setBounds((int)(rectFill.left +30*imgRating +iLeft), (int)(rectFill.top + 13*imgRating), (int)(rectFill.left + 30*imgRating +iLeft+ 32*imgRating), (int)(rectFill.top + 13*imgRating + 32*imgRating));
							dr.draw(canvas);
							iLeft  += 32*imgRating;
							if(strshouye.length > 1){
								
								paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
								canvas.drawText(strshouye[1], rectFill.left + 30*imgRating +iLeft, rectFill.top + 37*imgRating, paint);
								iLeft += rect.right - rect.left;
							}
						}
					}
					// Writes the drawn extent back so hit-testing covers icon and background; left
					// stays at the anchor.
					tag.position.right = rectFill.right;
					tag.position.bottom = rectFill.bottom;
				}else{
					float midRating;
					if(tag.type == 103){
						iHei = 28;
						iWid = 22;
					}else{
						iHei = 20;
						iWid = 20;
					}
					Rect rectFill = new Rect();
					rectFill.left = tag.position.left;
					// Rotated background width is text + 48 scaled pixels; the icon goes 8 scaled
					// pixels past its right edge.
					rectFill.right = rectFill.left + maxWid + (int)((48)*imgRating);  
					rectFill.top = tag.position.top;
					rectFill.bottom = rectFill.top + (int)(54*imgRating);
					dwTagNormalBg.setAlpha((int)(255*(rating)));
					dwTagNormalBg.setBounds(rectFill);
					dwTagNormalBg.draw(canvas);
					
					int iLeft = 0;
					paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
					canvas.drawText(strnums[0], rectFill.left + 18*imgRating, rectFill.top + 37*imgRating, paint);
					iLeft += rect.right - rect.left;
					if(strnums.length > 1){
						for (int i = 1; i < strnums.length; i++) {
							String[] strshouye = strnums[i].split("]");
											
							Drawable dr = null;
							if(dr==null){
								dr = getResources().getDrawable(R.drawable.icon_refresh);
							}
							dr.setBounds((int)(rectFill.left +18*imgRating +iLeft), (int)(rectFill.top + 13*imgRating), (int)(rectFill.left + 18*imgRating +iLeft+ 32*imgRating), (int)(rectFill.top + 13*imgRating + 32*imgRating));
							dr.draw(canvas);
							iLeft  += 32*imgRating;
							if(strshouye.length > 1){
								
								paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
								canvas.drawText(strshouye[1], rectFill.left + 18*imgRating +iLeft, rectFill.top + 37*imgRating, paint);
								iLeft += rect.right - rect.left;
							}
						}
					}
					
					if(isshowanime){
						if(loopDeltTime <= 600){
							float newRating;
							if(loopDeltTime <= 100){
								midRating = (loopDeltTime / 100.0f);
								newRating = 1 - (1-midScal)*midRating;
							}else if(loopDeltTime <= 400){
								midRating = ((float)loopDeltTime - 100) / 300.0f;
								newRating = midScal + (1.3f-midScal) * midRating;
							}else{
								midRating = ((float)loopDeltTime - 400) / 200.0f;
								newRating = 1.3f - (1.3f - 1) * midRating;
							}
							// Same bounce as the other layout, centred on an icon box that starts
							// 8 scaled pixels after the background.
							float rating_x = rectFill.right + 8*imgRating + iWid*imgRating/2;
							float rating_y = rectFill.top + (54-iHei)*imgRating + iHei*imgRating/2;
							float x = rating_x - iWid*imgRating * (newRating) /2;
							float y = rating_y - iHei*imgRating * (newRating) /2;
							Matrix matrix = new Matrix();
							matrix.setTranslate(x, y);
							matrix.preScale(newRating, newRating);
							canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
						}else if(loopDeltTime <= 1200){
							long loopDeltTimeAlpha = loopDeltTime - 600;
							float loopRatingAlpha = 1 - (loopDeltTimeAlpha/600.0f);
							loopRatingAlpha = loopRatingAlpha < 0 ? 0:loopRatingAlpha;
							String strHexLoopRating = Integer.toHexString((int)(255*(loopRatingAlpha)));
							if(strHexLoopRating.length() == 1){
								strHexLoopRating = "0"+strHexLoopRating;
							}
							loopPaint.setColor(Color.parseColor("#"+strHexLoopRating+"000000"));
							// The ring's x uses an unscaled 6 or 10 offset after the icon start.
							canvas.drawCircle(rectFill.right + 8*imgRating + (tag.type == 103?6:10), rectFill.top + 42 * imgRating, 35 * (1-loopRatingAlpha) * imgRating, loopPaint);
							Matrix matrix = new Matrix();
							matrix.setTranslate(rectFill.right + 8*imgRating, rectFill.top + (54-iHei)*imgRating);
							canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
						}else{
							long loopDeltTimeAlpha = loopDeltTime - 1200;
							float loopRatingAlpha = 1 - (loopDeltTimeAlpha/600.0f);
							loopRatingAlpha = loopRatingAlpha < 0 ? 0:loopRatingAlpha;
							String strHexLoopRating = Integer.toHexString((int)(255*(loopRatingAlpha)));
							if(strHexLoopRating.length() == 1){
								strHexLoopRating = "0"+strHexLoopRating;
							}
							loopPaint.setColor(Color.parseColor("#"+strHexLoopRating+"000000"));
							canvas.drawCircle(rectFill.right + 8*imgRating + (tag.type == 103?6:10), rectFill.top + 42 * imgRating, 35 * (1-loopRatingAlpha) * imgRating, loopPaint);
							Matrix matrix = new Matrix();
							matrix.setTranslate(rectFill.right + 8*imgRating, rectFill.top + (54-iHei)*imgRating);
							canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
						}
					}else{
						float newRating = 1;
						float rating_x = rectFill.right + 8*imgRating + iWid*imgRating/2;
						float rating_y = rectFill.top + (54-iHei)*imgRating + iHei*imgRating/2;
						float x = rating_x - iWid*imgRating * (newRating) /2;
						float y = rating_y - iHei*imgRating * (newRating) /2;
						Matrix matrix = new Matrix();
						matrix.setTranslate(x, y);
						matrix.preScale(newRating, newRating);
						canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, matrix, paint);
					}
					tag.position.right = rectFill.right;
					tag.position.bottom = rectFill.bottom;
				}
			}
		}else{
			// Hidden mode draws only while within 300 ms of startTime; e.g. at 75 ms rating is
			// 0.75 and alpha is 191. Icons are drawn still, with no loop.
			long deltTime = new Date().getTime() - startTime;
			if(deltTime <= 300){
				for (Tag tag : tags) {
					NinePatchDrawable dwTagNormalBg = (NinePatchDrawable) getResources().getDrawable(tag.rotated ? R.drawable.tag_normal_rotate : R.drawable.tag_normal);
					//--------------透明度的渐变-------------动画
					float rating = 1- (float)deltTime / 300.0f;
					rating = rating <= 0?0:rating;
					String strHexRating = Integer.toHexString((int)(255*(rating)));
					if(strHexRating.length() == 1){
						strHexRating = "0"+strHexRating;
					}
					paint.setColor(Color.parseColor("#"+strHexRating+"FFFFFF")); 
					paint.setTextSize(25*imgRating);
					
					String content = tag.content;
					Rect rect = new Rect();
					int maxWid = 0,iHei = 0,iWid = 0;
					String[] strnums = content.split("\\[");
					paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
					maxWid += rect.right - rect.left;
					if(strnums.length > 1){
						for (int i = 1; i < strnums.length; i++) {
							String[] strshouye = strnums[i].split("]");
							
							maxWid += 32*imgRating;
							
							if(strshouye.length > 1){
								
								paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
								maxWid += rect.right - rect.left;
							}
						}
					}
					
					if(!tag.rotated){
						if(tag.type == 103){
							iHei = 28;
							iWid = 22;
						}else{
							iHei = 20;
							iWid = 20;
						}
						Rect rectFill = new Rect();
						rectFill.left = tag.position.left;
						rectFill.right = rectFill.left + maxWid + (int)((56 + iWid)*imgRating);  
						rectFill.top = tag.position.top;
						rectFill.bottom = rectFill.top + (int)(54*imgRating);
						canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, rectFill.left, rectFill.top + (54-iHei)*imgRating, paint);
						rectFill.left = tag.position.left + (int)((iWid + 8)*imgRating);
						
						dwTagNormalBg.setAlpha((int)(255*(rating)));
						
						dwTagNormalBg.setBounds(rectFill);
						dwTagNormalBg.draw(canvas);
						
						int iLeft = 0;
						paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
						canvas.drawText(strnums[0], rectFill.left + 30*imgRating, rectFill.top + 37*imgRating, paint);
						iLeft += rect.right - rect.left;
						if(strnums.length > 1){
							for (int i = 1; i < strnums.length; i++) {
								String[] strshouye = strnums[i].split("]");
												
								Drawable dr = null;
								if(dr==null){
									dr = getResources().getDrawable(R.drawable.icon_refresh);
								}
								dr.setBounds((int)(rectFill.left +30*imgRating +iLeft), (int)(rectFill.top + 13*imgRating), (int)(rectFill.left + 30*imgRating +iLeft+ 32*imgRating), (int)(rectFill.top + 13*imgRating + 32*imgRating));
								dr.draw(canvas);
								iLeft  += 32*imgRating;
								if(strshouye.length > 1){
									
									paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
									canvas.drawText(strshouye[1], rectFill.left + 30*imgRating +iLeft, rectFill.top + 37*imgRating, paint);
									iLeft += rect.right - rect.left;
								}
							}
						}
						tag.position.right = rectFill.right;
						tag.position.bottom = rectFill.bottom;
					}else{
						
						// Only iHei is set here; iWid stays 0 because the rotated branch places
						// the icon from the background's right edge.
						if(tag.type == 103){
							iHei = 28;
						}else{
							iHei = 20;
						}
						Rect rectFill = new Rect();
						rectFill.left = tag.position.left;
						rectFill.right = rectFill.left + maxWid + (int)((48)*imgRating);  
						rectFill.top = tag.position.top;
						rectFill.bottom = rectFill.top + (int)(54*imgRating);
						
						dwTagNormalBg.setAlpha((int)(255*(rating)));
						dwTagNormalBg.setBounds(rectFill);
						dwTagNormalBg.draw(canvas);
						
						int iLeft = 0;
						paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
						canvas.drawText(strnums[0], rectFill.left + 18*imgRating, rectFill.top + 37*imgRating, paint);
						iLeft += rect.right - rect.left;
						if(strnums.length > 1){
							for (int i = 1; i < strnums.length; i++) {
								String[] strshouye = strnums[i].split("]");
												
								Drawable dr = null;
								if(dr==null){
									dr = getResources().getDrawable(R.drawable.icon_refresh);
								}
								dr.setBounds((int)(rectFill.left +18*imgRating +iLeft), (int)(rectFill.top + 13*imgRating), (int)(rectFill.left + 18*imgRating +iLeft+ 32*imgRating), (int)(rectFill.top + 13*imgRating + 32*imgRating));
								dr.draw(canvas);
								iLeft  += 32*imgRating;
								if(strshouye.length > 1){
									
									paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
									canvas.drawText(strshouye[1], rectFill.left + 18*imgRating +iLeft, rectFill.top + 37*imgRating, paint);
									iLeft += rect.right - rect.left;
								}
							}
						}
						// Icon drawn after the background and text, 8 scaled pixels to the right,
						// bottom-aligned in the row.
						canvas.drawBitmap(tag.type == 103?bmpIconLocation:bmpIconNormal, rectFill.right + 8*imgRating, rectFill.top + (54-iHei)*imgRating, paint);
						
						tag.position.right = rectFill.right;
						tag.position.bottom = rectFill.bottom;
					}
					
				}
			}
		}
	}
	
	/**
	 * Needs mBitmap already set by setImageBitmap. It paints every tag fully opaque onto a mutable
	 * ARGB_8888 copy, because a Canvas needs a mutable bitmap. Offsets differ from onDraw:
	 * non-rotated type 103 starts the background 30 scaled pixels in with total extent text + 78,
	 * other types 34 and 82, and icons sit 30 or 20 above the bottom.
	 */
	@SuppressWarnings("deprecation")
	public String getImagePath(){
		
		Bitmap bitmap = Bitmap.createBitmap(mBitmap).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		
		for (int i = 0; i < tags.size(); i++) {
			Tag tag = tags.get(i);
			NinePatchDrawable dwTagNormalBg = null;
			// Only the tag under a current press gets the selected background.
			if(i == touchingTagIndex){
				dwTagNormalBg = (NinePatchDrawable) getResources().getDrawable(tag.rotated? R.drawable.tag_selected_rotate:R.drawable.tag_selected);
			}else{
				dwTagNormalBg = (NinePatchDrawable) getResources().getDrawable(tag.rotated? R.drawable.tag_normal_rotate:R.drawable.tag_normal);
			}
			paint.setColor(Color.WHITE); 
			paint.setTextSize(25*imgRating);
			String content = tag.content;
			if(tag.type == 102){
				// The currency sign is prefixed before measuring, so the widths include it.
				content = "￥"+content;
			}
			Rect rect = new Rect();
			int maxWid = 0;
			String[] strnums = content.split("\\[");
			paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
			maxWid += rect.right - rect.left;
			if(strnums.length > 1){
				for (int j = 1; j < strnums.length; j++) {
					String[] strshouye = strnums[j].split("]");
					
					maxWid += 32*imgRating;
					
					if(strshouye.length > 1){
						
						paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
						maxWid += rect.right - rect.left;
					}
				}
			}
					if(!tag.rotated){
						if(tag.type == 103){
							Rect rectFill = new Rect();
							rectFill.left = tag.position.left;
							rectFill.right = rectFill.left + maxWid + (int)((78)*imgRating);  
							rectFill.top = tag.position.top;
							rectFill.bottom = rectFill.top + (int)(54*imgRating);
							canvas.drawBitmap(bmpIconLocation, rectFill.left, rectFill.bottom-30*imgRating, paint);
							rectFill.left = tag.position.left + (int)(30*imgRating);
							
							
							dwTagNormalBg.setBounds(rectFill);
							dwTagNormalBg.draw(canvas);
							
							
							int iLeft = 0;
							paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
							canvas.drawText(strnums[0], rectFill.left + 30*imgRating, rectFill.top + 37*imgRating, paint);
							iLeft += rect.right - rect.left;
							if(strnums.length > 1){
								for (int k = 1; k < strnums.length; k++) {
									String[] strshouye = strnums[k].split("]");
													
									Drawable dr = null;
									if(dr==null){
										dr = getResources().getDrawable(R.drawable.icon_refresh);
									}
									dr.setBounds((int)(rectFill.left +30*imgRating +iLeft), (int)(rectFill.top + 13*imgRating), (int)(rectFill.left + 30*imgRating +iLeft+ 32*imgRating), (int)(rectFill.top + 13*imgRating + 32*imgRating));
									dr.draw(canvas);
									iLeft  += 32*imgRating;
									if(strshouye.length > 1){
										
										paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
										canvas.drawText(strshouye[1], rectFill.left + 30*imgRating +iLeft, rectFill.top + 37*imgRating, paint);
										iLeft += rect.right - rect.left;
									}
								}
							}
							// The position Rect is updated here as well, so later hit-tests use
							// this layout until the next onDraw.
							tag.position.right = rectFill.right;
							tag.position.bottom = rectFill.bottom;
						}else{
							Rect rectFill = new Rect();
							rectFill.left = tag.position.left;
							rectFill.right = rectFill.left + maxWid + (int)((82)*imgRating);  
							rectFill.top = tag.position.top;
							rectFill.bottom = rectFill.top + (int)(54*imgRating);
							
							canvas.drawBitmap(bmpIconNormal, rectFill.left, rectFill.bottom-20*imgRating, paint);
							rectFill.left = tag.position.left + (int)((34)*imgRating);
							
							
							dwTagNormalBg.setBounds(rectFill);
							dwTagNormalBg.draw(canvas);
							
							
							int iLeft = 0;
							paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
							canvas.drawText(strnums[0], rectFill.left + 30*imgRating, rectFill.top + 37*imgRating, paint);
							iLeft += rect.right - rect.left;
							if(strnums.length > 1){
								for (int k = 1; k < strnums.length; k++) {
									String[] strshouye = strnums[k].split("]");
													
									Drawable dr = null;
									if(dr==null){
										dr = getResources().getDrawable(R.drawable.icon_refresh);
									}
									dr.setBounds((int)(rectFill.left +30*imgRating +iLeft), (int)(rectFill.top + 13*imgRating), (int)(rectFill.left + 30*imgRating +iLeft+ 32*imgRating), (int)(rectFill.top + 13*imgRating + 32*imgRating));
									dr.draw(canvas);
									iLeft  += 32*imgRating;
									if(strshouye.length > 1){
										
										paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
										canvas.drawText(strshouye[1], rectFill.left + 30*imgRating +iLeft, rectFill.top + 37*imgRating, paint);
										iLeft += rect.right - rect.left;
									}
								}
							}
							tag.position.right = rectFill.right;
							tag.position.bottom = rectFill.bottom;
						}
						
					}else{
						Rect rectFill = new Rect();
						rectFill.left = tag.position.left;
						rectFill.right = rectFill.left + maxWid + (int)((48)*imgRating);  
						rectFill.top = tag.position.top;
						rectFill.bottom = rectFill.top + (int)(54*imgRating);
						
						dwTagNormalBg.setBounds(rectFill);
						dwTagNormalBg.draw(canvas);
						
						int iLeft = 0;
						paint.getTextBounds(strnums[0], 0, strnums[0].length(),  rect);
						canvas.drawText(strnums[0], rectFill.left + 18*imgRating, rectFill.top + 37*imgRating, paint);
						iLeft += rect.right - rect.left;
						if(strnums.length > 1){
							for (int k = 1; k < strnums.length; k++) {
								String[] strshouye = strnums[k].split("]");
												
								Drawable dr = null;
								if(dr==null){
									dr = getResources().getDrawable(R.drawable.icon_refresh);
								}
								dr.setBounds((int)(rectFill.left +18*imgRating +iLeft), (int)(rectFill.top + 13*imgRating), (int)(rectFill.left + 18*imgRating +iLeft+ 32*imgRating), (int)(rectFill.top + 13*imgRating + 32*imgRating));
								dr.draw(canvas);
								iLeft  += 32*imgRating;
								if(strshouye.length > 1){
									
									paint.getTextBounds(strshouye[1], 0, strshouye[1].length(),  rect);
									canvas.drawText(strshouye[1], rectFill.left + 18*imgRating +iLeft, rectFill.top + 37*imgRating, paint);
									iLeft += rect.right - rect.left;
								}
							}
						}
						
						if(tag.type == 103){
							canvas.drawBitmap(bmpIconLocation, rectFill.right + 8*imgRating, rectFill.bottom-30*imgRating, paint);
						}else{
							canvas.drawBitmap(bmpIconNormal, rectFill.right + 8*imgRating, rectFill.bottom-20*imgRating, paint);
						}
						tag.position.right = rectFill.right;
						tag.position.bottom = rectFill.bottom;
					}
		}
		String path = "";
		
		SimpleDateFormat filenameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String filename = "IMG" + filenameFormat.format(new Date()) + "_sharecard.jpg";
		
		return path;
		
	}
	
	/**
	 * 移除掉所有的TAG
	 */
	public void removeAllTags() {
		// Clears in place, which also empties any list handed in through setTags.
		tags.clear();
	}
	
	public List<Tag> getAllTags(){
		// Returns the live list, not a copy.
		return this.tags;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Despite its name, this holds the width mode. With EXACTLY, the view is made square, e.g.
        // 1080 wide gives 1080x1080; otherwise ImageView's own measurement is used.
        int desiredWidth = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (desiredWidth == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, width);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
