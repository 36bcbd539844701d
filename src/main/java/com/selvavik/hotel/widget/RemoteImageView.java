/*
 * Shows an image fetched by URL: it first looks for the bytes in a shared in-memory LRU cache, and
 * on a miss it shows the default image and asks ImageManager to load the bytes asynchronously. The
 * download callback caches the bytes, decodes them with the size hints, and applies the bitmap on
 * the app's posting thread only if the URL is still current and, inside a list, the row still
 * matches and is visible. Drawing works in three ways: clipping to a rounded rectangle when
 * frameRadius is positive, painting a circle through a BitmapShader in FRAME_TYPE_CIRCLE mode, and
 * rotating a progress indicator while nothing is loaded. Size, crop and radius settings should be
 * made before setImageUrl, because decoding and circle setup read them at that moment.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.ImageUtil;
import com.selvavik.hotel.utility.image.LruImageCache;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

public class RemoteImageView extends ImageView {
	private static final String TAG = RemoteImageView.class.getSimpleName();
	private static int MAX_FAILURES = 0;

	private Integer mDefaultImage;
	public String mUrl;
	/**
	 * Set after a downloaded bitmap is applied and cleared by every image setter given non-null
	 * content; outside a list it stops the same URL from being requested twice.
	 */
	private String mCurrentlyGrabbedUrl;

	/**
	 * Row identity captured at request time and compared again in the download callback.
	 */
	private int mPosition;
	private int mGroupPosition;
	private int mChildPosition;
	/**
	 * When non-null, views are treated as recycled rows, so even an unchanged URL is loaded again.
	 */
	public ListView mListView;

	// 圆角弧度
	int frameRadius = 0;
	// 圆盘
	public static final int FRAME_TYPE_CIRCLE = -1;

	/**
	 * Number of pixel rows cut from the bottom of each decoded bitmap.
	 */
	int cropbottom;
	// 最大显示宽度
	public int mMaxWidth;
	// 展示宽度和高度
	public int mWidth;
	public int mHeight;

	// 是否自适应图片大小，当固定了宽和高的模式下使用
	private boolean matchSize;

	/**
	 * Angle in degrees of the progress indicator, advanced by 6 on each animation frame.
	 */
	int rotate;
	// 分辨率
	int density = 0;

	// 图片内存缓存
	private LruImageCache lrucache = LruImageCache.getInstance();
	/**
	 * Inset in pixels between the view bounds and the circular content; at 0 the content rectangle
	 * equals the view bounds.
	 */
	private int mBorderWidth = 0;
	// 标记图片是否以及显示，默认情况下不显示
	boolean haveLoaded = false;

	/**
	 * Content area that the circle shader is scaled to fill.
	 */
	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();

	// 加载图像管理
	ImageManager mImageManager;

	/**
	 * Source for circle mode; the image setters assign it only while frameRadius is
	 * FRAME_TYPE_CIRCLE.
	 */
	Bitmap mBitmap;
	BitmapShader mBitmapShader;
	Paint mBitmapPaint;

	/**
	 * Cached bitmap dimensions read by updateShaderMatrix.
	 */
	private int mBitmapWidth;
	private int mBitmapHeight;

	// 在图片未完成加载时显示加载小圈
	boolean showProgress = false;
	/**
	 * Indicator bitmap, its full source rectangle and its on-screen square side (20dp), all filled
	 * in by setShowProgress.
	 */
	Bitmap progressBM;
	Rect progressSrcRect;
	int progressWidth;
	// 是否以会话保存加载的图片,对于不需要缓存的图片，加载时不会进行文件缓存
	boolean fileCache = true;
	// 内容圆角
	private float mDrawableRadius;
	// 半径
	private float mBorderRadius;
	// 大小不一致的情况下为了出去中间部分
	boolean roundImg;

	// 异步图片回调
	OnBmReturn mOnBmReturn;
	public static interface OnBmReturn {
		void onReturn(Bitmap bm);
	}

	public RemoteImageView(Context context) {
		super(context);
		init(null);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Attribute index 0 of the styleable is read as the round flag, which also sets frameRadius.
	 */
	private void init(AttributeSet attrs) {
		mImageManager = InnmallApp.getInstance().getmImageManager();
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RemoteImageView, 0, 0);
			setRoundImg(a.getBoolean(0, false));
			a.recycle();
		}
	}

	public void setImageManager(ImageManager mImageManager) {
		this.mImageManager = mImageManager;
	}

	public void setBitmapDensity(int density) {
		this.density = density;
	}

	public void setmOnBmReturn(OnBmReturn mOnBmReturn) {
		this.mOnBmReturn = mOnBmReturn;
	}

	/**
	 * Forwards to the registered listener; does nothing when none is set.
	 */
	public void onAsyncBmReturn(Bitmap bm) {
		if (mOnBmReturn != null) {
			mOnBmReturn.onReturn(bm);
		}
	}

	/**
	 * A null or empty URL is ignored. A reload happens when the view is in a list or the URL
	 * differs from the last applied one. A memory hit is shown at once on the calling thread; a
	 * miss shows the default image and starts a download whose callback carries the current row
	 * identity.
	 */
	public void setImageUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (mListView != null || (mCurrentlyGrabbedUrl == null || !mCurrentlyGrabbedUrl.equals(url))) {
				mUrl = url;
				haveLoaded = false;
				mCurrentlyGrabbedUrl = null;
				// 首先在内存里面查找是否有图片
				Bitmap bm = hitMemory(url);
				if (bm != null) {
					setVisibility(View.VISIBLE);
					setImageBitmap(bm);
				} else {
					// 未命中内存缓存加载默认图片
					loadDefaultImage();
					// loadDefaultImage goes through setImageResource, which sets haveLoaded to
					// true; resetting it keeps the progress indicator running and isLoaded false
					// until the download returns.
					haveLoaded = false;
					// 异步加载网络图片
					if (this.mListView instanceof ExpandableListView) {
						// Expandable lists are identified by a group/child pair, other lists by a
						// flat position.
						mImageManager.asyncLoadImg(url, fileCache, new OnDownloadCompleted(mGroupPosition, mChildPosition));
					} else {
						mImageManager.asyncLoadImg(url, fileCache, new OnDownloadCompleted(mPosition));
					}
				}
			}
		}
	}

	/** @param fileCache 文件是否缓存 */
	public void setImageUrl(String url, boolean fileCache) {
		// The flag stays in effect for later calls that do not pass it.
		this.fileCache = fileCache;
		setImageUrl(url);
	}

	// 首先在LRUcache中查询是否有该图片缓存，存在则直接返回，图片文件则需要进行缓存
	private Bitmap hitMemory(String url) {
		// Missing or empty bytes count as a miss. Decoding uses this view's current size fields,
		// so the same cached bytes can yield different bitmap sizes in different views.
		byte[] datas = lrucache.get(url);
		return (datas != null && datas.length > 0) ? decodeByte(datas) : null;
	}

	/**
	 * Position and list are stored only for a non-empty URL, so an empty one leaves the previous
	 * row binding in place.
	 */
	public void setImageUrl(String url, int position, ListView listView) {
		if (!TextUtils.isEmpty(url)) {
			mPosition = position;
			mListView = listView;
			setImageUrl(url);
		}
	}

	public void setImageUrl(String url, int position, ListView listView, int defaultImg) {
		setDefaultImage(defaultImg);
		setImageUrl(url, position, listView);
	}

	public void setImageUrl(String url, int position, ListView listView, int defaultImg, int maxWidth) {
		this.mMaxWidth = maxWidth;
		setDefaultImage(defaultImg);
		setImageUrl(url, position, listView);
	}

	public void setImageUrl(String url, int position, ListView listView, int defaultImg, int width, int height) {
		this.mWidth = width;
		this.mHeight = height;
		// 根据展示宽高决定加载网络图片的宽高
		setDefaultImage(defaultImg);
		setImageUrl(url, position, listView);
	}

	public void setImageUrl(String url, int groupPosition, int childPosition, ExpandableListView listView) {
		if (!TextUtils.isEmpty(url)) {
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
			mListView = listView;
			setImageUrl(url);
		}
	}

	public void setImageUrl(String url, int width, int height) {
		// Passing -1 keeps any earlier default image, because setDefaultImage ignores negative
		// ids.
		setImageUrl(url, width, height, -1);
	}

	/**
	 * @param width 展示宽度，根据展示宽度加载适当大小的图片
	 * @param height 展示高度，根据展示高度加载适当大小的图片
	 */
	public void setImageUrl(String url, int width, int height, int defaultImg) {
		this.mWidth = width;
		this.mHeight = height;
		// 根据展示宽高决定加载网络图片的宽高
		setDefaultImage(defaultImg);
		setImageUrl(url);
	}

	/**
	 * @param maxWidth 最大展示宽度
	 */
	public void setImageUrl(String url, int maxWidth) {
		this.mMaxWidth = maxWidth;
		setImageUrl(url);
	}

	public void setDefaultImage(Integer resid) {
		// A negative id is ignored and the previous default is kept.
		if (resid > -1) {// 只保存有效图片
			mDefaultImage = resid;
		}
	}

	private void loadDefaultImage() {
		if (mDefaultImage != null) {
			setImageResource(mDefaultImage);
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Only a non-negative id marks the view as loaded and clears the grabbed URL, so a later
		// request for the same URL is fetched again.
		if (resId > -1) {
			haveLoaded = true;
			mCurrentlyGrabbedUrl = null;
		}
		// 圆形模式下转换为位图
		if (frameRadius == FRAME_TYPE_CIRCLE) {
			// In circle mode the drawable is turned into a bitmap, because the shader needs a
			// bitmap source.
			mBitmap = getBitmapFromDrawable(getDrawable());
			setup();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A null drawable leaves haveLoaded unchanged, yet in circle mode mBitmap becomes null and
		// setup then keeps its old paint.
		if (drawable != null) {
			haveLoaded = true;
			mCurrentlyGrabbedUrl = null;
		}
		if (frameRadius == FRAME_TYPE_CIRCLE) {
			mBitmap = getBitmapFromDrawable(drawable);
			setup();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			haveLoaded = true;
			mCurrentlyGrabbedUrl = null;
		}
		if (frameRadius == FRAME_TYPE_CIRCLE) {
			mBitmap = bm;
			setup();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	public void setShowProgress(boolean showProgress) {
		// 一个加载图片
		this.showProgress = showProgress;
		// The indicator is decoded on every call, even when the flag is false.
		progressBM = BitmapFactory.decodeResource(getResources(), R.drawable.indicator);
		progressWidth = ViewUtility.dip2pixel(getContext(), 20);
		progressSrcRect = new Rect(0, 0, ViewUtility.getBitmapWidth(progressBM), ViewUtility.getBitmapHeight(progressBM));
	}

	public void setImgMaxWidth(int maxWidth) {
		this.mMaxWidth = maxWidth;
	}

	/**
	 * True gives a fixed 10 px corner radius; false sets 0, which also turns circle mode off.
	 */
	public void setRoundImg(boolean roundImg) {
		this.roundImg = roundImg;
		if (roundImg) {
			frameRadius = 10;
		} else {
			frameRadius = 0;
		}
	}

	/**
	 * A positive value selects rounded clipping, and FRAME_TYPE_CIRCLE selects circle mode; set it
	 * before the image so the setters build mBitmap.
	 */
	public void setFrameRadius(int frameRadius) {
		this.frameRadius = frameRadius;
	}

	/**
	 * Marks the view as loaded so the progress indicator stops even though no image arrived.
	 */
	public void loadImgWrong() {
		haveLoaded = true;
	}

	public boolean isLoaded() {
		return haveLoaded;
	}

	@Override
	public void draw(Canvas canvas) {
		// Any exception during custom drawing falls back to the plain ImageView drawing.
		try {
			if (isInEditMode()) {
				super.draw(canvas);
			} else if (frameRadius > 0) {
				canvas.save();
				Path path = new Path();
				int w = getWidth();
				int h = getHeight();
				int size = Math.min(w, h);
				RectF rect = new RectF(0, 0, w, h);
				// The same radius is used on both axes, so 10 gives corners of 10 px by 10 px.
				path.addRoundRect(rect, (float) frameRadius, (float) frameRadius, Path.Direction.CW);
				canvas.clipPath(path);
				drawContent(canvas);
				canvas.restore();
			} else if (frameRadius == FRAME_TYPE_CIRCLE) {
				drawContent(canvas);
			} else {
				drawContent(canvas);
			}
		} catch (Exception e) {
			super.draw(canvas);
		}

	}

	/**
	 * The progress indicator takes priority over both circle and normal drawing until haveLoaded
	 * becomes true.
	 */
	private void drawContent(Canvas canvas) {
		if (showProgress && !haveLoaded && progressBM != null) {
			// 绘制默认背景
			super.draw(canvas);
			// 在未加载时，显示进度加载圈
			canvas.save();
			int w = getWidth();
			int h = getHeight();
			// 计算旋转度
			rotate += 6;
			// The angle runs 6, 12, … 360, then 366 resets it to 0, so one turn takes 61 frames at
			// 50 ms each, about 3 s.
			if (rotate > 360) {
				rotate = 0;
			}
			canvas.rotate(rotate, w / 2, h / 2);
			// Centres the indicator, e.g. w=200 and progressWidth=60 give left=70.
			int left = (w - progressWidth) / 2;
			int top = (h - progressWidth) / 2;
			canvas.drawBitmap(progressBM, progressSrcRect, new Rect(left, top, left + progressWidth, top + progressWidth), null);
			canvas.restore();
			// Schedules the next frame, so the loop runs until an image loads or loadImgWrong is
			// called.
			postInvalidateDelayed(50);
		} else if (frameRadius == FRAME_TYPE_CIRCLE) {
			int w = getWidth();
			int h = getHeight();
			// The paint is null until setup has seen a bitmap; calling setup here draws nothing
			// this frame but invalidates once a bitmap is present.
			if (mBitmapPaint != null) {
				canvas.drawCircle(w / 2, h / 2, mDrawableRadius, mBitmapPaint);
			} else {
				setup();
			}
		} else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	// 对图片进行解码，如果最大宽度大于0，所以对图片进行等比解码
	private Bitmap decodeByte(byte[] data) {
		Bitmap bmp = null;
		if (mWidth > 0) {
			bmp = ImageUtil.decodeByte(data, mWidth, mHeight);
		} else if (mMaxWidth > 0) {
			bmp = ImageUtil.decodeByte(data, mMaxWidth);
		} else {
			bmp = ImageUtil.decodeByte(data);
		}
		if (bmp != null && cropbottom > 0) {
			if (bmp.getHeight() > cropbottom) {
				bmp = Util.createCroppedBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight() - cropbottom);
			}
		}
		return bmp;
	}

	public void setCropBottom(int bottom) {
		this.cropbottom = bottom;
	}

	/**
	 * Snapshot of the row identity at request time; fields not set by the chosen constructor stay
	 * 0.
	 */
	class OnDownloadCompleted implements ImageManager.Callback {
		private int position;
		private int groupPosition;
		private int childPosition;

		OnDownloadCompleted(int position) {
			this.position = position;
		}

		OnDownloadCompleted(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onLoad(final String url, final byte[] data) {
			if(!TextUtils.isEmpty(url)&& data!=null){
				lrucache.put(url, data);
			}
			final Bitmap bm = decodeByte(data);
			InnmallApp.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if(bm==null){
						loadImgWrong();
					}else if(TextUtils.equals(mUrl, url)
							//对于在ListView展示的图片，需要验证position关系
							&&(mListView==null||(mListView instanceof ExpandableListView?
									OnDownloadCompleted.this.groupPosition==mGroupPosition&&OnDownloadCompleted.this.childPosition==mChildPosition:
									//此处!!!需要加上listview的头部来判断,实际position是含头部数的
									OnDownloadCompleted.this.position==mPosition&&mPosition>=(mListView.getFirstVisiblePosition()-mListView.getHeaderViewsCount())
									&&mPosition<=(mListView.getLastVisiblePosition()-mListView.getHeaderViewsCount())))){
						// 设置展示时的density
						if (density > 0)
							bm.setDensity(density);
						// setImageBitmap clears mCurrentlyGrabbedUrl, so the URL must be recorded
						// after it.
						RemoteImageView.this.setImageBitmap(bm);
						mCurrentlyGrabbedUrl = url;
						//图片显示动画
						setVisibility(View.VISIBLE);
						// Fades from 40% to full opacity over 300 ms.
						Animation animation = new AlphaAnimation(0.4f, 1);
						animation.setDuration(300);
						RemoteImageView.this.startAnimation(animation);
					}
				}
			});
		}
	}

	/**
	 * A BitmapDrawable gives its own bitmap; a ColorDrawable is painted into a 2×2 bitmap; other
	 * drawables are rendered at their intrinsic size. Running out of memory returns null.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable == null) {
			bitmap = null;
		} else if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			try {
				if (drawable instanceof ColorDrawable) {
					bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
				} else {
					bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				}
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
		}
		return bitmap;
	}

	// 设置图片的连接和大小属性
	private void setup() {
		if (mBitmap != null) {
			mBitmapHeight = mBitmap.getHeight();
			mBitmapWidth = mBitmap.getWidth();
			mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapPaint = new Paint();
			mBitmapPaint.setAntiAlias(true);
			mBitmapPaint.setShader(mBitmapShader);
			// 设置边框矩形
			mBorderRect.set(0, 0, getWidth(), getHeight());
			mBorderRadius = Math.min((mBorderRect.height() - mBorderWidth) / 2, (mBorderRect.width() - mBorderWidth) / 2);
			// 内容矩形
			mDrawableRect.set(mBorderWidth, mBorderWidth, mBorderRect.width() - mBorderWidth, mBorderRect.height() - mBorderWidth);
			mDrawableRadius = Math.min(mDrawableRect.height() / 2, mDrawableRect.width() / 2);
			updateShaderMatrix();
			invalidate();
		}
	}

	// 位图进行放大缩小处理，填充框
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;
		Matrix mShaderMatrix = new Matrix();
		if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width() * mBitmapHeight) {
			scale = mDrawableRect.height() / (float) mBitmapHeight;
			dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / (float) mBitmapWidth;
			dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
		}
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth, (int) (dy + 0.5f) + mBorderWidth);
		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}

	public Bitmap getBitmap() {
		// mBitmap is set only in circle mode; otherwise the current drawable is rendered, which
		// may allocate a new bitmap.
		return mBitmap != null ? mBitmap : getBitmapFromDrawable(getDrawable());
	}
}
