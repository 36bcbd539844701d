/*
 * Shows the street-view panorama around a hotel passed in the intent extra "hotel". onCreate turns
 * the hotel's coordinates into integer micro-degrees and asks the StreetViewShow singleton for a
 * view within 100 m. The SDK then answers through the StreetViewListener methods. onViewReturn
 * inserts the view and hides the progress indicator. onNetError shows a message whose retry
 * repeats the same request. onDataError shows a message with no retry, and onLoaded makes the view
 * visible. Each of these moves its UI work onto the main thread. StreetPoiData and StreetOverlay
 * adapt a list of points to animated ItemModels for an itemized overlay.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.TitleBar;
import com.tencent.tencentmap.streetviewsdk.StreetViewListener;
import com.tencent.tencentmap.streetviewsdk.StreetViewShow;
import com.tencent.tencentmap.streetviewsdk.animation.AnimGLSet;
import com.tencent.tencentmap.streetviewsdk.animation.ScaleResumeAnimGL;
import com.tencent.tencentmap.streetviewsdk.animation.TranslateAnimGL;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;
import com.tencent.tencentmap.streetviewsdk.overlay.ItemizedOverlay;
import com.tencent.tencentmap.streetviewsdk.overlay.model.ItemModel;

import java.util.ArrayList;

public class StreetViewActivity extends InnActivity implements StreetViewListener {

	private static final String KEY = "YOUR_STREETVIEW_KEY";
	/**
	 * Set in onViewReturn and read in onLoaded, so onLoaded depends on onViewReturn having run
	 * first.
	 */
	private View mStreetView;
	/**
	 * Shows the Bitmap carried in msg.obj in mImage.
	 */
	private Handler mHandler;
	private ImageView mImage;
	private ViewGroup mView;
	private NetBaseContainer NetBaseContainerView;
	Hotel hotel;
	StreetOverlay overlay;
	View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		setContentView(R.layout.streetviewdemo);

		TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
		titlebar.title().text("街景");
		titlebar.leftReturnButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		NetBaseContainerView = (NetBaseContainer) findViewById(R.id.NetBaseContainerView);
		progress = findViewById(R.id.progress);
		mView = (LinearLayout) findViewById(R.id.layout);
		mImage = (ImageView) findViewById(R.id.image);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mImage.setImageBitmap((Bitmap) msg.obj);
			}
		};

		// Coordinates are scaled to micro-degrees and truncated, for example 31.230416 * 1e6
		// becomes 31230416. GeoPoint takes latitude first.
		int x = (int) (hotel.getLat() * 1e6);
		int y = (int) (hotel.getLnt() * 1e6);
		GeoPoint mapcenter = new GeoPoint(x, y);
		StreetViewShow.getInstance().showStreetView(this, // Activity上下文
				mapcenter, // 定位点
				100, // 范围(米)
				this, // 监听接口
				-170f, // 朝向(正北 逆时针 -180~180)
				0f // 角度(水平: 0~89, 90俯视 天顶, -90仰视 天底)
		);
	}

	@Override
	protected boolean needGestureClose() {
		return false;
	}

	@Override
	protected String getPageName() {
		return "streetview";
	}

	/**
	 * 打开酒店的街景页面
	 * 
	 * @param context
	 * @param hotel
	 *            要显示街景的酒店
	 */
	public static void launch(Activity context, Hotel hotel) {
		// Stores the hotel under the same "hotel" key that onCreate reads. The open transition is
		// applied after startActivity.
		Intent intent = new Intent(context, StreetViewActivity.class);
		intent.putExtra("hotel", hotel);
		context.startActivity(intent);
		ActivityAnimate.showActivity(context);
	}

	@Override
	protected void mFinish() {
		// Runs the matching close transition after the base finish.
		super.mFinish();
		ActivityAnimate.finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// StreetViewShow is a singleton shared across launches, so its street view is destroyed
		// together with this screen.
		StreetViewShow.getInstance().destory();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onViewReturn(final View v) {
		Debug.error(getPageName(), "onViewReturn() view:" + v);
		// Listener callbacks are not assumed to be on the main thread, so view changes go through
		// runOnUiThread.
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				mStreetView = v;
				progress.setVisibility(View.GONE);
				mView.addView(mStreetView);
				mView.setVisibility(View.VISIBLE);
				// Clears any error message left by an earlier onNetError, for example after a
				// successful retry.
				NetBaseContainerView.dismissErrorView();
				
			}
		});
	}

	/**
	 * Authentication failure is not handled here, so the progress view stays as it is.
	 */
	@Override
	public void onAuthFail() {

	}
	
	@Override
	public void onNetError() {
		Debug.error(getPageName(), "onNetError");

		// Posted through the app object so the views are changed on its handler's thread, as in
		// onDataError.
		InnmallApp.getInstance().post(new Runnable() {
			@Override
			public void run() {
				mView.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				NetBaseContainerView.showErrorMsg("网络出错，请重试~", new RetryClick());
			}
		});
	}

	/**
	 * Repeats the request made in onCreate with the same point, radius and orientation, and shows
	 * the progress view again. A successful answer comes back through onViewReturn, which removes
	 * the error message.
	 */
	private class RetryClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			int x = (int) (hotel.getLat() * 1e6);
			int y = (int) (hotel.getLnt() * 1e6);
			GeoPoint mapcenter = new GeoPoint(x, y);
			progress.setVisibility(View.VISIBLE);
			StreetViewShow.getInstance().showStreetView(StreetViewActivity.this, // Activity上下文
					mapcenter, // 定位点
					100, // 范围(米)
					StreetViewActivity.this, // 监听接口
					-170f, // 朝向(正北 逆时针 -180~180)
					0f // 角度(水平: 0~89, 90俯视 天顶, -90仰视 天底)
			);

		}
	}

	@Override
	public void onDataError() {
		Debug.error(getPageName(), "onDataError");

		InnmallApp.getInstance().post(new Runnable() {
			@Override
			public void run() {
				mView.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				// A null listener means no retry is offered for a place that has no street view.
				NetBaseContainerView.showErrorMsg("这个地方暂时还没有街景~", null);
			}
		});

	}

	@Override
	public ItemizedOverlay getOverlay() {
		// Returning null supplies no overlay, so StreetOverlay is not attached by this activity.
		return null;
	}

	/**
	 * Holds one marker point. latE6 and lonE6 are micro-degrees. The shorter constructors leave
	 * the bitmaps null and the height offset at 0, and uid starts out empty until updateMarker
	 * sets it.
	 */
	public static class StreetPoiData {

		public int latE6;
		public int lonE6;
		public Bitmap marker; // 初始化marker图片
		public Bitmap markerPressed; // 按下状态的marker图片
		public float heightOffset; // marker的高度偏移量
		public String uid; // 点击marker允许的话,对应的唯一标识

		public StreetPoiData(int x, int y) {
			this(x, y, null, null, 0);
		}

		public StreetPoiData(int x, int y, Bitmap marker) {
			this(x, y, marker, null, 0);
		}

		public StreetPoiData(int x, int y, Bitmap marker, Bitmap markerPressed, float heightOffset) {
			this.latE6 = x;
			this.lonE6 = y;
			this.marker = marker;
			this.markerPressed = markerPressed;
			this.heightOffset = heightOffset;
			this.uid = "";
		}

		public void updateMarker(Bitmap bitmap, String uid) {
			marker = bitmap;
			this.uid = uid;
		}

	}

	public static class StreetOverlay extends ItemizedOverlay {

		/**
		 * Holds the caller's list itself, not a copy, so later changes to that list show up in
		 * size() and getItem().
		 */
		private ArrayList<StreetPoiData> mPois;

		public StreetOverlay(ArrayList<StreetPoiData> lst) {
			mPois = lst;
		}

		@Override
		public int size() {
			return mPois.size();
		}

		@Override
		public void onTap(int index, float latE6, float lonE6) {
			// Copies the marker of the point at index 1 onto the tapped point, using the copy's
			// toString as the new uid, then redraws that item. The list must therefore hold at
			// least two points.
			Bitmap bm2 = Bitmap.createBitmap(mPois.get(1).marker);
			StreetPoiData dat = mPois.get(index);
			dat.updateMarker(bm2, bm2.toString());
			refresh(index);
		}

		@Override
		public ItemModel getItem(int index) {
			final StreetPoiData dat = mPois.get(index);
			// A null entry in the list yields no item for that index.
			if (dat == null) {
				return null;
			} else {
				CustomerItem item = new CustomerItem(dat.latE6, dat.lonE6, dat.heightOffset);
				item.setAdapter(new ItemModel.IItemMarkerAdapter() {

					@Override
					public int getMarkerWidth() {
						// The adapter reads dat.marker on each call, so a bitmap swapped in by
						// onTap appears after refresh. The marker must be non-null for its width
						// and height to be read.
						return dat.marker.getWidth();
					}

					@Override
					public int getMarkerHeight() {
						return dat.marker.getHeight();
					}

					@Override
					public Bitmap getMarker(int state) {
						return dat.marker;
					}

					@Override
					public void onGetMarker(boolean success) {
					}

					@Override
					public String getMarkerUID() {
						return dat.uid;
					}
				});

				// 由上落下的平移动画
				TranslateAnimGL translateAnim = new TranslateAnimGL(0, 0, 180, 0, 400L);
				ScaleResumeAnimGL scaleResumeAnimGL = new ScaleResumeAnimGL(1f, 1f, 1f, 0.7f, 100L, 100l);
				// 组合动画效果，先平移，然后按下
				AnimGLSet animset = new AnimGLSet(translateAnim, scaleResumeAnimGL);
				item.startAnim(animset);
				return item;
			}
		}

		/**
		 * 自定义高度偏移与缩放效果的ItemModel
		 * 
		 */
		private class CustomerItem extends ItemModel {
			/**
			 * Returned from onGetItemHeightOffset to raise or lower the marker.
			 */
			private float heightOffset;

			public CustomerItem(int latE6, int lonE6, IItemMarkerAdapter adapter, float heightOffset) {
				super(latE6, lonE6, adapter);
				this.heightOffset = heightOffset;
			}

			public CustomerItem(int latE6, int lonE6, float heightOffset) {
				super(latE6, lonE6);
				this.heightOffset = heightOffset;
			}

			@Override
			public float onGetItemScale(double camDistance, float origin) {
				// 只取角度缩放变化量的20%
				float scale = 1.0f + (origin - 1.0f) * 0.2f;
				return scale;
			}

			@Override
			protected float onGetItemHeightOffset() {
				return heightOffset;
			}
		}

	}

	/**
	 * Decodes a resource at its original pixel size as ARGB_8888. inScaled is false, so density
	 * scaling is skipped.
	 */
	private Bitmap getBm(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 获取资源图片
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inScaled = false; // 不允许缩放
		return BitmapFactory.decodeResource(getResources(), id, options);
	}

	@Override
	public void onLoaded() {
		// Assumes mStreetView was already set by onViewReturn.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mStreetView.setVisibility(View.VISIBLE);
				
			}
		});
		
	}
}
