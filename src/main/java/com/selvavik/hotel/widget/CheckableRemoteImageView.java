package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.ImageUtil;
import com.selvavik.hotel.utility.image.LruImageCache;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

/**
 * ImageView that shows an image from a url, taking it from the memory cache or loading it
 * asynchronously, and that exposes a checked drawable state.
 */
public class CheckableRemoteImageView extends ImageView implements Checkable{
	private final static String TAG = "RemoteImageView";
	

    /**
     * Indicates that the image will be framed as a circle.
     **/
    public static final int FRAME_TYPE_CIRCLE = -1;

    private static int MAX_FAILURES = 0;
    /**
     * The Url of the image.
     **/
    public String mUrl;
    Bitmap progressBM;
    Rect progressSrcRect;
    int progressWidth;
    boolean roundImg;
	int density = 0;
    /**
     * The width of the result bitmap.
     **/
    public int mWidth;

    /**
     * The height of the result bitmap.
     **/
    public int mHeight;

    /**
     * The desired frame radius, in pixels. If this is set to {@link
     * #FRAME_TYPE_CIRCLE}, then the image will be framed into a circle.
     **/
    int frameRadius = 0;

	/**
	 * The max width of the result bitmap.
	 **/
	public int mMaxWidth;

	OnBmReturn mOnBmReturn;
    /**
     * The url of the currently shown image. Setting the same url again does
     * not reload the image unless a ListView is set.
     **/
    private String mCurrentlyGrabbedUrl;

    /**
     * This is the position of the object that is being added in the parent
     * adapter. Used to skip images for views scrolled out of the ListView.
     **/
    private int mPosition;

    private Integer mDefaultImage;
    /**
     * This is the ListView that is displaying the view. Used to skip images
     * for views scrolled out of it.
     **/
    public ListView mListView;

    ImageManager mImageManager;

    private LruImageCache lrucache = LruImageCache.getInstance();
    boolean haveLoaded = false;
    boolean showProgress = false;
    boolean fileCache = true;
    // rotation angle of the loading indicator
    int rotate = 0;
    private boolean mChecked = false;
    
    public CheckableRemoteImageView(Context context){
    	super(context);
    	init(null);
    }

    public CheckableRemoteImageView(Context context, AttributeSet as){
    	super(context, as);
    	init(as);
    }
    
    public CheckableRemoteImageView(Context context, AttributeSet as, int defStyle){
    	super(context, as, defStyle);
    	init(as);
    }

    private void init(AttributeSet attrs){
    	mImageManager = InnmallApp.getInstance().getmImageManager();
    	
    	if(attrs != null){
	    	TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RemoteImageView, 0, 0);
	    	setRoundImg(a.getBoolean(0, false));
	    	a.recycle();
    	}
    }
    
    public void setImageManager(ImageManager imagemanager){
    	this.mImageManager = imagemanager;
    }

	public void setBitmapDensity(int density) {
		this.density = density;
	}

	public void setmOnBmReturn(OnBmReturn mOnBmReturn) {
		this.mOnBmReturn = mOnBmReturn;
	}
	
	public void onAsyncBmReturn(Bitmap bm){
		if(mOnBmReturn!=null){
			mOnBmReturn.onReturn(bm);
		}
	}
    /**
     * Set the Url associated with this bitmap. The image is taken from the
     * memory cache if present, otherwise loaded asynchronously.
     **/
    public void setImageBitmapUrl(String url){
    	if(TextUtils.isEmpty(url)){
    		return;
    	}
    	// A repeated url is skipped only without a ListView, and only after a download has been
    	// shown. A memory hit leaves mCurrentlyGrabbedUrl null, so the same url is decoded again.
    	if(mListView ==null && mCurrentlyGrabbedUrl!= null && mCurrentlyGrabbedUrl.equals(url)){
    		return;
    	}
    	mUrl = url;
    	haveLoaded = false;
        mCurrentlyGrabbedUrl = null;
        Bitmap bm =  hitMemory(url);
        if(bm!=null){
        	setVisibility(View.VISIBLE);
        	setImageBitmap(bm);
        }else{
        	// setImageResource marks the load as done, so the progress indicator never shows while
        	// a default image is set.
        	loadDefaultImage();
        	mImageManager.asyncLoadImg(url,fileCache, new OnDownloadCompleted());        	
        }
    }

    public void setImageBitmapUrl(String url,boolean fileCache){
    	this.fileCache = fileCache;
    	setImageBitmapUrl(url);
    }
    private Bitmap hitMemory(String url) {
    	byte[] datas = lrucache.get(url);
		// An empty cached array counts as a miss.
		if (datas != null && datas.length > 0) {
			return decodeByte(datas);
		}
		return null;
	}


	/**
     * Set the Url associated with this bitmap. In addition,
     * this can provide information about the ListView that this view
     * is a part of. This is used to skip setting images on views that are
     * reused in the ListView.
     **/
    public void setImageBitmapUrl(String url, int position, ListView listView){
    	// An empty url returns before position and ListView are stored, so the previous values
    	// stay.
    	if(TextUtils.isEmpty(url)){
    		return;
    	}
    	mPosition = position;
    	mListView = listView; 
    	setImageBitmapUrl(url);
    }


    /**
     * Set the Url associated with this bitmap. In addition,
     * this can provide information about the ListView that this view
     * is a part of. This is used to skip setting images on views that are
     * reused in the ListView.
     **/
    public void setImageBitmapUrl(String url, int position, ListView listView,int defaultImage){
    	setDefaultImage(defaultImage);
    	setImageBitmapUrl(url,position,listView);
    }
    
    /**
     * Set the Url associated with this bitmap. In addition,
     * this can provide information about the ListView that this view
     * is a part of. This is used to skip setting images on views that are
     * reused in the ListView.
     **/
    public void setImageBitmapUrl(String url, int position, ListView listView,int defaultImage,int maxWidth){
    	mMaxWidth = maxWidth;
    	setDefaultImage(defaultImage);
    	setImageBitmapUrl(url,position,listView);
    }

    /**
     * Set the Url associated with this bitmap. In addition,
     * this can provide information about the ListView that this view
     * is a part of. This is used to skip setting images on views that are
     * reused in the ListView.
     **/
    public void setImageBitmapUrl(String url, int position, ListView listView,int defaultImage,int width,int height){
    	mWidth = width;
    	mHeight = height;
    	setDefaultImage(defaultImage);
    	setImageBitmapUrl(url,position,listView);
    }


	public void setImageBitmapUrl(String url, int width, int height) {
		// -1 means no new default; setDefaultImage ignores negative ids and keeps the previous
		// default.
		setImageBitmapUrl(url, width, height, -1);
	}
    public void setImageBitmapUrl(String url, int width, int height, int defaultImg) {
    	mWidth = width;
    	mHeight = height;
    	setDefaultImage(defaultImg);
    	setImageBitmapUrl(url);
	}

	public void setImageBitmapUrl(String url,
			int maxWidth) {
		this.mMaxWidth = maxWidth;
    	setImageBitmapUrl(url);
		
	}

    /**
     * Set a default image drawable to be shown while the image loads.
     **/
    public void setDefaultImage(Integer resid){
    	// resid is unboxed here, so null throws a NullPointerException.
    	if(resid>-1){
    		mDefaultImage = resid;
    	}
    }
    /**
     * Set the desired frame radius of this RemoteImageView to frameRadius. Make frameRadius >= 0
     * to define a normal frame radius, or set frameRadius to FRAME_TYPE_CIRCLE
     * to render this as a circle.
     **/
    public void setFrameRadius(int frameRadius){
        this.frameRadius = frameRadius;
    }

    private void loadDefaultImage(){
    	if(mDefaultImage!=null){
    		setImageResource(mDefaultImage);
    	}
    }

    @Override
    public void setImageResource(int resId) {
    	super.setImageResource(resId);
    	// Each image setter marks the load as done and clears the grabbed url, so the next call
    	// with the same url loads it again.
    	if(resId>-1){
        	haveLoaded = true;
            mCurrentlyGrabbedUrl = null;    		
    	}
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
    	super.setImageDrawable(drawable);
    	if(drawable!=null){
        	haveLoaded = true;
            mCurrentlyGrabbedUrl = null;    		
    	}

    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
    	super.setImageBitmap(bm);
    	if(bm!=null){
        	haveLoaded = true;
            mCurrentlyGrabbedUrl = null;    		
    	}
    }
    
    @Override
    public void setBackgroundDrawable(Drawable background) {
    	super.setBackgroundDrawable(background);
    	if(background!=null){
    		haveLoaded = true;
    		mCurrentlyGrabbedUrl = null;
    	}
    }

    public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		progressBM = BitmapFactory.decodeResource(getResources(), R.drawable.indicator);
		progressWidth = ViewUtility.dip2pixel(getContext(), 20);
		progressSrcRect = new Rect(0, 0, ViewUtility.getBitmapWidth(progressBM), ViewUtility.getBitmapHeight(progressBM));
	}

	public void setRoundImg(boolean roundImg) {
		this.roundImg = roundImg;
		if(roundImg){
			// Rounded mode always uses a fixed radius of 10 pixels.
			frameRadius = 10;
		}else{
			frameRadius = 0;
		}
	}

	public void loadImgWrong() {
		haveLoaded = true;
		
	}
    
	@Override
	public void draw(Canvas canvas) {
		// Exceptions thrown while drawing are swallowed, and the frame is left as drawn.
		try {
			if(isInEditMode()){
				super.draw(canvas);
			}else if(frameRadius>0){
				canvas.save();
				Path path = new Path();
				int w = getWidth();
				int h = getHeight();
				RectF rect = new RectF(0,0,w,h);
				path.addRoundRect(rect, frameRadius, frameRadius, Path.Direction.CW);
				canvas.clipPath(path);
				drawContent(canvas);
				canvas.restore();
			}else if(frameRadius==FRAME_TYPE_CIRCLE){
				canvas.save();
				Path path = new Path();
				int w = getWidth();
				int h = getHeight();
				int minWH = Math.min(w,h);
				path.addCircle(w/2, h/2, minWH/2, Path.Direction.CW);
				canvas.clipPath(path);
				drawContent(canvas);
				canvas.restore();
			}else {
				drawContent(canvas);
			}
		} catch (Exception e) {

		}
	}


	private void drawContent(Canvas canvas) {
		
		if(showProgress && !haveLoaded && progressBM!=null){
			super.draw(canvas);

			canvas.save();
			int width = getWidth();
			int height = getHeight();
			// 6 degrees every 50 ms, about one turn every 3 seconds. Redraws continue until
			// haveLoaded becomes true.
			rotate = rotate + 6;
			if(rotate>360){
				rotate = 0;
			}
			canvas.rotate(rotate,width/2,height/2);
			int left = (width - progressWidth)/2;
			int top = (height - progressWidth)/2;
			canvas.drawBitmap(progressBM, progressSrcRect, new Rect(left,top,left+progressWidth,top+progressWidth), null);
			canvas.restore();
			postInvalidateDelayed(50);
		}else{
			super.draw(canvas);
		}
	}
	
	@Override 
	protected void onDetachedFromWindow(){ 
		super.onDetachedFromWindow();
		
    }
    
    private Bitmap decodeByte(byte[] data){
    	Bitmap tmp;
    	// The target width and height take precedence over the max width. With neither set, the
    	// full image is decoded.
    	if(mWidth > 0){
    		tmp = ImageUtil.decodeByte(data,mWidth,mHeight);
    	}else{
    		if(mMaxWidth > 0){
    			tmp = ImageUtil.decodeByte(data,mMaxWidth);
    		}else{
    			tmp = ImageUtil.decodeByte(data);
    		}
    	}
    	// Removes cropbottom pixels from the bottom, only when the image is taller: 300 high with
    	// cropbottom 20 gives 280.
    	if(tmp!=null && cropbottom > 0 && tmp.getHeight() > cropbottom){
			tmp = Util.createCroppedBitmap(tmp,0,0,tmp.getWidth(),tmp.getHeight()-cropbottom);
    	}
    	return tmp;
    }
    public interface OnBmReturn{
    	void onReturn(Bitmap bm);
    }
	int cropbottom;
    public void setCropBottom(int cropbottom) {
    	this.cropbottom = cropbottom ;
    }
    

    /**
     * Caches the downloaded data and shows the bitmap if this view still
     * displays that url.
     **/
    class OnDownloadCompleted implements ImageManager.Callback{

		@Override
		public void onLoad(final String url, byte[] data) {
			// The raw bytes are cached before decoding, so later memory hits decode them again
			// with the sizes current at that time.
			if(!TextUtils.isEmpty(url) && data!=null){
				lrucache.put(url, data);
			}
			final Bitmap bm = decodeByte(data);
			InnmallApp.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					
					// A failed decode stops the progress indicator even if the view has moved on
					// to another url.
					if(bm==null){
						loadImgWrong();
					}else{
						// Results for an older url are dropped. With a ListView, a result is shown
						// only if the position lies in the visible range shifted by the header
						// count: first visible 5 with 1 header accepts positions from 4.
						if (TextUtils.equals(mUrl, url)) {
		                    if (mListView == null || mPosition >= (mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount())
		                            && mPosition <= (mListView.getLastVisiblePosition() - mListView.getHeaderViewsCount())) {
		                    	if(density > 0) bm.setDensity(density);
	                            setImageBitmap(bm);
	                            // Must follow setImageBitmap, which clears this field.
	                            mCurrentlyGrabbedUrl = url;
	                            setVisibility(View.VISIBLE);
		                    }
						}
					
					}
	        	
				}
			});
			
		}
    }

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean b) {
		if(b != mChecked){
			mChecked = b;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}


	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if(isChecked()) {
			mergeDrawableStates(drawableState, CheckedStateSet);
		}	
		return drawableState; 
	}

	private static final int[] CheckedStateSet = {
			android.R.attr.state_checked
	};

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
