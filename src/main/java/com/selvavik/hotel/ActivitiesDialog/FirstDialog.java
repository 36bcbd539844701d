/*
 * Shows a transparent popup with a swipeable strip of activity images, and tapping one opens its
 * link in a web view. show fetches the activity list, loadPics downloads the intro images into the
 * static mPicsList map, and only then is the activity started. onCreate reads the list from the
 * intent and the images from that map, and mFinish clears the map. The activity also listens on
 * EventBus for RegisterLoginFinishEvent, which onActivityResult posts after a registration result
 * leads to a successful phone login.
 */
package com.selvavik.hotel.ActivitiesDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.task.AuthPhoneTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.image.ImageManager;
import com.selvavik.hotel.utility.image.ImageUtil;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.MViewPager;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;
import com.selvavik.hotel.widget.SimpleAnimationListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FirstDialog extends InnActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to run the follow-up login.
	 */
	private static final int ACTIVITY_RESULT_REGISTER = 1001;
	public static final int MODE_MULTIVIEW = 1;

	public static final int VIEWPAGER_TAG = 1;
	@ViewInject(id = R.id.ivbt_closed)
	ImageView ivbt_closed;
	@ViewInject(id = R.id.content_view)
	View content_view;
	@ViewInject(id = R.id.backpage)
	View backpage;
	int mode;
	/**
	 * Static so that images loaded before the activity exists can reach onCreate. loadPics sets it
	 * and mFinish clears it.
	 */
	private static HashMap<String, byte[]> mPicsList;
	/**
	 * Posted after the phone login that follows a registration result. onEventMainThread acts only
	 * on a true value.
	 */
	public static class RegisterLoginFinishEvent {

		public boolean success;

		public RegisterLoginFinishEvent(boolean success) {
			super();
			this.success = success;
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.transparentactivity);
		mode = getIntent().getIntExtra("mode", MODE_MULTIVIEW);
		if (mode == MODE_MULTIVIEW) {
			setContentView(R.layout.multi_first_popup);
			InjectHelper.inject(this, this, 0);
			backpage.setOnClickListener(this);
			ivbt_closed.setOnClickListener(this);
			content_view.setOnClickListener(this);
			final GetActivityListResult mGetActivityList = (GetActivityListResult) getIntent()
					.getSerializableExtra("activitylist");
			// Returning here skips the delayed slide-in and the EventBus registration below.
			if (mGetActivityList == null || mPicsList == null)
				return;
			MViewPager mViewPager = (MViewPager) findViewById(R.id.mViewPager);


			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.height = (int) getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width);
			mViewPager.setLayoutParams(params1);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int img_width = (int) getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width);
			// A negative margin pulls neighbouring pages into view. With a 1080 px screen and a
			// 600 px image the margin is -(480)*3/4 = -360 px.
			mViewPager.setPageMargin(-(width - img_width) * 3 / 4);

			mViewPager.setAdapter(new multiAdapter(mGetActivityList,
					mPicsList));

			// Pages within five of the current one stay attached, so their bitmaps are not decoded
			// again on each swipe.
			mViewPager.setOffscreenPageLimit(5);
		}
		// The animation reads content_view's height when it runs, after the 300 ms delay. It
		// starts one full height above and moves down into place.
		InnmallApp.getInstance().postDelay(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation animation = new TranslateAnimation(0, 0, -content_view.getHeight(), 0);
				animation.setDuration(300);
				content_view.startAnimation(animation);
				content_view.setVisibility(View.VISIBLE);
			}
		}, 300);

		EventBus.getDefault().register(this);

	}

	/**
	 * Starts an async load for each item that has an intro_img. The activity is started only when
	 * every one of those loads has finished.
	 */
	private static void loadPics(final Context context, final Intent intent, final GetActivityListResult getActivityListResult) {
		final HashMap<String, byte[]> picsMap = new HashMap<String, byte[]>();
		if (getActivityListResult != null) {
			// Only items with a non-empty intro_img are counted, matching the loads started in the
			// second loop.
			int expected = 0;
			for (int i = 0; i < getActivityListResult.item.size(); i++) {
				if (!TextUtils.isEmpty(getActivityListResult.item.get(i).intro_img))
					expected++;
			}
			final int total = expected;
			// A one-element array lets the callbacks, which capture only final variables, update
			// the shared count.
			final int[] loaded = new int[1];
			// With no images to load no callback would fire, so the activity starts at once with
			// an empty map.
			if (total == 0) {
				mPicsList = picsMap;
				context.startActivity(intent);
				return;
			}
			for (int i = 0; i < getActivityListResult.item.size(); i++) {
				final GetActivityListResult.ActivityListShow activityListShow = getActivityListResult.item.get(i);
				if (!TextUtils.isEmpty(activityListShow.intro_img)) {
					// The item id becomes the map key that instantiateItem looks up.
					final String ids = activityListShow.id;
					InnmallApp.getInstance().getmImageManager().asyncLoadImg(activityListShow.intro_img, new ImageManager.Callback() {
						@Override
						public void onLoad(String url, byte[] data) {
							// Loads finish on the image pool's threads, so the count is kept under a lock.
							synchronized (picsMap) {
								picsMap.put(ids, data);
								loaded[0]++;
								// Ids are the map keys, so two items that share an id fill one entry;
								// finished loads are counted instead of map entries.
								if (loaded[0] == total) {
									//全部加载完毕
									mPicsList = picsMap;
									context.startActivity(intent);
								}
							}
						}
					});
				}
			}
		}
	}

	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Only the close icon is handled. Clicks on backpage and content_view, which share this
		// listener, do nothing.
		switch (v.getId()) {
			case R.id.ivbt_closed: {
				mdismiss(true);
			}

		}

	}

	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.finishActivity_dismiss(this);
		// Releasing the static map here drops the image bytes once the popup closes, so a later
		// show starts from a fresh load.
		mPicsList = null;
	}

	private void mdismiss(final boolean goweb) {
		// Slides the content down by backpage's height over 300 ms and finishes only when the
		// animation ends.
		TranslateAnimation animation = new TranslateAnimation(0, 0,0,backpage.getHeight());
		animation.setDuration(300);
		animation.setAnimationListener(new SimpleAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				content_view.setVisibility(View.GONE);
				if(!goweb){
					
				}
				mFinish();
			}
		});
		content_view.startAnimation(animation);
	}

	/**
	 * Only MODE_MULTIVIEW leads to the activity being started, and then asynchronously. For other
	 * modes the intent is built but not started here.
	 */
	public static void show(final Context context, int mode) {
		final Intent intent ;
		intent = new Intent(context,
				FirstDialog.class);
		intent.putExtra("mode", mode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (mode == MODE_MULTIVIEW) {

			// 获取多图活动

			GetActivityListTask task = new GetActivityListTask(context);
			task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<GetActivityListResult>() {
				@Override
				public void onTaskFinish(GetActivityListResult getActivityListResult,
						InnmallTask task, Exception exception) {
					// The popup is shown only when the list loaded, stat is 1 and there is at
					// least one item. Otherwise nothing happens and no error is shown.
					if (getActivityListResult != null
							&& getActivityListResult.getStat() == 1
							&& getActivityListResult .item != null
							&& getActivityListResult.item.size() > 0) {
						// The result travels in the intent as a Serializable, while the image
						// bytes go through the static map.
						intent.putExtra("activitylist", getActivityListResult);
						loadPics(context , intent , getActivityListResult);
					}
				}
			});
			TaskManager.getInstance().executeTask(task);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Any result other than RESULT_OK, and any request code other than the registration one,
		// is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case ACTIVITY_RESULT_REGISTER:
					if (data != null){
						String username = data.getStringExtra("username");
						String password = data.getStringExtra("password");

						// An empty username is reported as a failed registration, while an empty
						// password skips the login silently.
						if(TextUtils.isEmpty(username)){
							MyToast.makeText(FirstDialog.this.getActivity(), "注册异常!~",	MyToast.LENGTH_SHORT).show();
						}else{
							if(!TextUtils.isEmpty(password)){
								AuthPhoneTask task = new AuthPhoneTask(FirstDialog.this.getActivity(), username, password,0);
								task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserAuthResult>() {

									@Override
									public void onTaskFinish(UserAuthResult result,
															 InnmallTask task, Exception exception) {

										// A null result shows the exception. Stat 1 with a token
										// announces success, stat 1 without one does nothing, and
										// any other stat shows the server message.
										if (result != null) {
											if (result.getStat() == 1) {
												if (!TextUtils.isEmpty(result
														.getToken())) {
													EventBus.getDefault()
															.post(new RegisterLoginFinishEvent(true));
												}
											} else {
												MyToast.showLoadFailText(
														FirstDialog.this.getActivity(), result.getMsg());
											}
										} else {
											ExceptionHandler.MyToastException(FirstDialog.this.getActivity(),
													exception, R.string.unknow_exception);
										}
									}

								});
								TaskManager.getInstance().executeTask(task);
							}
						}
					}
					break;
				default:
					break;
			}
		}

	}

	/**
	 * EventBus calls this on the main thread. It records the login in preferences under logined,
	 * then closes the popup.
	 */
	public void onEventMainThread(RegisterLoginFinishEvent event) {
		if (event.success) {
			Preferences.saveBoolean(this, "logined", true);
			mdismiss(true);
		}
	}
	/**
	 * Builds each page from the list item at that position and from its image bytes, which are
	 * keyed by item id.
	 */
	public class multiAdapter extends PagerAdapter {

		public GetActivityListResult mGetActivityList = null;
		public HashMap<String, byte[]> mimgs;

		public multiAdapter(GetActivityListResult getActivityList,
							HashMap<String, byte[]> imgs) {
			mGetActivityList = getActivityList;
			mimgs = imgs;
		}

		@Override
		public int getCount() {
			// Relies on item being non-null whenever the list is. show only passes lists with at
			// least one item.
			return mGetActivityList != null ? mGetActivityList.item.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			if(mGetActivityList!=null){
				final RelativeLayout parentview = new RelativeLayout(FirstDialog.this.getSelfContext());
				parentview.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT));
				RemoteImageView imgview = new RemoteImageView(FirstDialog.this.getActivity());
				// An id with no entry in the map yields no bytes, and when decoding gives null the
				// view is left without a bitmap.
				Bitmap bm = ImageUtil.decodeByte(mimgs.get(mGetActivityList.item
						.get(position).id));
				if (bm != null) {
					imgview.setImageBitmap(bm);
				}
				imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int img_width = (int) getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
						(int)getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_width), (int)getResources().getDimension(R.dimen.firstdialog_viewpager_bitmap_height));
				// The left margin centres the image: a 1080 px screen with a 600 px image gives
				// (1080-600)/2 = 240 px.
				params2.leftMargin = (width - img_width)/2;
				parentview.addView(imgview,params2);
				container.addView(parentview);
				if(mGetActivityList.item.get(position)!=null){
					imgview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The url is read at click time, and items with an empty url ignore
							// the tap.
							if(!TextUtils.isEmpty(mGetActivityList.item.get(position).url))
								WebViewActivity.launch(FirstDialog.this.getActivity(), mGetActivityList.item.get(position).url);
						}
					});
				}
				return parentview;
			}
			// With no list getCount is 0, so the pager does not reach this branch.
			return super.instantiateItem(container, position);
		}

	}
}
