/*
 * Shows a bottom-anchored window, half the screen tall, where the user picks filters and,
 * optionally, a sort order for a hotel search. launchForResult passes the search option, current
 * sort and tab mode as extras; onCreate reads them with cached Hotels, builds one or two pager
 * tabs and registers on EventBus. A FunnelLoadEvent starts an ActivityTask whose onLoading
 * requests the filter form for the search location, and onLoadCompleted hands it to the first
 * fragment or shows an error with retry. The done button returns the selected funnels as the
 * result and posts the sort choice before finishing.
 */
package com.selvavik.hotel.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selvavik.hotel.event.FunnelLoadEvent;
import com.selvavik.hotel.event.FunnelSortEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.SlidingTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class FunnelActivity extends InnActivity implements View.OnClickListener {
	private int selType;
	@ViewInject(id = R.id.mNetBaseContainer)
	NetBaseContainer mNetBaseContainer;

	@ViewInject(id = R.id.sliding_tabs)
	SlidingTabLayout sliding_tabs;

	@ViewInject(id = R.id.viewpager)
	ViewPager viewpager;

	@ViewInject(id = R.id.inn_text_done)
	TextView inn_text_done;

	@ViewInject(id=R.id.content_view)
	View contentview;
	
	FunnelFragment mFunnelFragment;
	fragmentPagerAdapter adapter;
	/**
	 * 0：显示两个tab 1：显示一个tab
	 */
	int showMode = 0;
	String currentSortOption;
	Hotels hotels;

	/**
	 * Filled by the adapter's getItem in the order it creates fragments; onLoadCompleted casts
	 * element 0 to FunnelFragment.
	 */
	LinkedList<Fragment> mFragments;
	/**
	 * Keyed by Integer; this is the map returned under the "funnels" extra when done is pressed.
	 */
	HashMap<Integer,ArrayList<FunnelForm.FunnelItem>> selectedFunnels;
	HotelSearchActivity.SearchOption mSearchOption;
	FunnelForm form;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			// Hotels come from the app-wide object cache keyed by this class and are only passed
			// on to the filter fragment.
			hotels = (Hotels) InnmallApp.getInstance().getObjCache(
					FunnelActivity.class);
			mSearchOption = (HotelSearchActivity.SearchOption) getIntent().getSerializableExtra(
					"mSearchOption");
			currentSortOption = (String) getIntent().getSerializableExtra(
					"currentSortOption");

			showMode = getIntent().getIntExtra("showMode",0);

			// Finishing here returns before setContentView, so initFragment and EventBus
			// registration never run for this instance.
			if (mSearchOption == null)
			{
				mFinish();// 如果没有传入数据的话默认finish
				return;
			}
			setContentView(R.layout.funel_activity);
		// Plain assignment, so this field and mSearchOption.funnels refer to the same map until
		// setSelectedFunnels replaces it.
		selectedFunnels=	mSearchOption.funnels;//原先已选的筛选项
			initFragment();
			setWindowAttrs();
			EventBus.getDefault().register(this);
	}

	private void initFragment() {
		// Must exist before the adapter is attached, because getItem appends to it.
		mFragments = new LinkedList<>();
		adapter = new fragmentPagerAdapter(getSupportFragmentManager());

		viewpager.setAdapter(adapter);
		sliding_tabs.setCustomTabView(R.layout.slidingtab_tabview, R.id.title);
		sliding_tabs.setDistributeEvenly(true);
		// In single-tab mode the indicator is drawn transparent, so the lone tab shows no
		// selection bar.
		sliding_tabs.setSelectedIndicatorColors(showMode == 0 ? getResources()
				.getColor(R.color.darkcyancolor) : getResources().getColor(
				R.color.transparent));

		// Called after setAdapter so the tab strip can read the page count and titles from the
		// adapter.
		sliding_tabs.setViewPager(viewpager);
		inn_text_done.setOnClickListener(this);
	}

	private void setWindowAttrs() {
		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a display 1920 pixels tall gives a window 960 pixels tall; the width always
		// matches the display.
		p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.6f; // 设置黑暗度
		window.setAttributes(p); // 设置生效
	}
	@Override
	protected String getPageName() {
		return "filter";
	}

	protected void showLoadSuccess() {
		showLoadSuccess(false);
	}

	protected void showLoadSuccess(boolean isAnim) {
		// The fade-in only plays on a hidden-to-visible change, so repeated calls while visible do
		// not replay it.
		if (isAnim && contentview.getVisibility()!=View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
			contentview.startAnimation(anim);
		}
		contentview.setVisibility(View.VISIBLE);
		mNetBaseContainer.dismissErrorView(isAnim);
	}

	protected void showLoading() {
		contentview.setVisibility(View.GONE);
		mNetBaseContainer.startLoading();
	}

	protected void showLoadFail(String errorMsg) {
		showLoadFail(errorMsg, null);
	}

	protected void showLoadFail(String errorMsg, View.OnClickListener retryClick) {
		contentview.setVisibility(View.GONE);

		if (retryClick != null) {
			mNetBaseContainer.showErrorMsg(errorMsg, retryClick);
		} else {
			// One retry listener is built lazily and reused for every later failure that supplies
			// none; it reruns startLoadingTask.
			if (_retryClick == null)
				_retryClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						retryCLick();
					}
				};
			mNetBaseContainer.showErrorMsg(errorMsg, _retryClick);
		}

	}

	View.OnClickListener _retryClick;

	protected void retryCLick() {
		startLoadingTask();
	}

	/**
	 * Starts a fresh ActivityTask each call, then swaps the content for the loading indicator
	 * until onLoadCompleted runs.
	 */
	protected void startLoadingTask() {
		TaskManager.getInstance().executeTask(new ActivityTask(FunnelActivity.this));
		showLoading();
	}

	/**
	 * Called from ActivityTask.onTaskLoading; the request uses latitude, longitude and city of the
	 * search location.
	 */
	protected Object onLoading() throws Exception {
			InnLocation loc = mSearchOption.loc;
	
			// Without a location this returns null, which onLoadCompleted shows as a failure.
			return loc != null ? InmallProtocol.funnelUI(String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()),
					loc.getCity())
					: null;
	}

	/**
	 * A null response or one that is not a FunnelForm shows the error view. A
	 * stat of 1 is success; any other stat takes its message from the exception.
	 */
	protected void onLoadCompleted(Object response, Exception exception) {
		if (response != null && response instanceof FunnelForm) {
			FunnelForm fm = (FunnelForm) response;
			if (fm != null && fm.getStat() == 1) {
				// The form is stored as soon as stat is 1, even when the branch below ends up
				// showing the error view.
				this.form = fm;
				// If the pager has not created any fragment yet, the form has nowhere to go, so
				// the form's message, or the default retry text when it is empty, is shown as a
				// failure.
				if (Util.getListSize(mFragments) > 0) {
					FunnelFragment tempFragment = (FunnelFragment)mFragments.get(0);
					if(tempFragment!=null){
						tempFragment.setForm(fm);
					}
				
					showLoadSuccess();
				} else {
					String errMsg = fm.getMsg();
					if (TextUtils.isEmpty(errMsg))
						errMsg = "加载失败，请重试~";
					showLoadFail(errMsg);
				}

			} else {
				String errMsg = ExceptionHandler.MyToastException(this, exception, R.string.unknow_exception);
				showLoadFail(errMsg);
			}
		} else {
			String errMsg = ExceptionHandler.MyToastException(this, exception, R.string.unknow_exception);
			showLoadFail(errMsg);
		}

	}

	private void animateRevealShow(View viewRoot)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			int cx = (viewRoot.getLeft() + viewRoot.getRight()) / 2;
			int cy = (viewRoot.getTop() + viewRoot.getBottom()) / 2;

			Animator anim = ViewAnimationUtils
					.createCircularReveal(viewRoot, cx, cy, 0,
							Math.max(viewRoot.getWidth(), viewRoot.getHeight()));
			viewRoot.setVisibility(View.VISIBLE);
			anim.setDuration(300);
			anim.setInterpolator(new AccelerateInterpolator());
			anim.start();
		}

	}

	/**
	 * Position 0 is the filter page built from hotels and the search option; position 1 is the
	 * sort page.
	 */
	public class fragmentPagerAdapter extends FragmentPagerAdapter {

		public fragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			InnFragment fragment = null;
			switch (position) {

			case 0:
				fragment = FunnelFragment.create(FunnelActivity.this,
						hotels, mSearchOption);
				mFragments.add(fragment);
				break;
			case 1:
				fragment = FunnelSortFragment.create(FunnelActivity.this,
						mSearchOption);
				mFragments.add(fragment);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// showMode 0 gives two pages; any other value gives only the filter page.
			return showMode == 0 ? 2 : 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence titleStr = "";
			switch (position) {
			case 0:
				titleStr = "筛选";
				break;
			case 1:
				titleStr = "排序";
				break;
			default:
				// With at most two pages this branch is not reached; it keeps the base class
				// title.
				titleStr = super.getPageTitle(position);
				break;
			}
			return titleStr;
		}
	}

	private TextView createHead() {
		TextView m = new TextView(this);
		m.setTextSize(14);
		m.setTextColor(Color.BLACK);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		m.setLayoutParams(lp);

		return m;
	}

	/**
	 * Returns the key with the largest count and removes it from the map, so repeated calls yield
	 * keys in falling count order. Example: {A=3, B=5} returns B and leaves {A=3}. Ties go to the
	 * first key met in iteration, since only a strictly larger count wins; a null or empty map
	 * returns "", and a map whose counts are all at most 0 returns null and stays unchanged.
	 */
	static String findMaxCoundBrand(HashMap<String, Integer> brandBucket) {
		String mostBrandName = null;
		if (brandBucket != null && brandBucket.size() > 0) {
			int max = 0;
			for (String key : brandBucket.keySet()) {
				if (brandBucket.get(key) > max) {
					max = brandBucket.get(key);
					mostBrandName = key;
				}
			}
			brandBucket.remove(mostBrandName);
		} else
			mostBrandName = "";
		return mostBrandName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inn_text_done:
			// The result intent is set only when there is a funnel map; otherwise the caller gets
			// the activity's default result.
			if(selectedFunnels!=null){
				Intent intent1 = new Intent();
				intent1.putExtra("funnels",selectedFunnels);
				setResult(Activity.RESULT_OK, intent1);
			}
			// The sort choice is sent by event rather than in the result, and only when it is
			// non-empty; it may differ from the launch value after setCurrentSortOption.
			if (!TextUtils.isEmpty(getCurrentSortOption())) {
				EventBus.getDefault().post(
						new FunnelSortEvent(getCurrentSortOption()));
			}
			mFinish();
			break;

		default:
			break;
		}

	}

	 @Override
	 protected void mFinish()
	     {
	         // The exit animation is applied after the base finish so the window slides out
	         // top-to-bottom.
	         super.mFinish();
	         ActivityAnimate.applyAnimate(this, R.anim.activity_nochange,
	                 R.anim.activity_top2bottom);
	
	     }
	
	 /**
	  * 
	  * @param context
	  * @param mSearchOption
	  * @param currentSort
	  * @param showMode
	  *            0：显示两个tab 1：显示一个tab
	  * @param requestCode
	  */
	 public static void launchForResult(Activity context,
	            HotelSearchActivity.SearchOption mSearchOption, String currentSort, int showMode,int requestCode) {
		    	// The extra keys here must match the ones onCreate reads; a null search option
		    	// makes the new activity finish at once.
		    	Intent mIntent = new Intent(context, FunnelActivity.class);
	
			mIntent.putExtra("showMode", showMode);
	        	 mIntent.putExtra("mSearchOption", mSearchOption);
	        	 mIntent.putExtra("currentSortOption", currentSort);
				 context.startActivityForResult(mIntent,requestCode);
	        ActivityAnimate.applyAnimate(context, R.anim.activity_bottom2top, R.anim.activity_nochange);

	    }

	/**
	 * Routes the task's loading and completion hooks back to the activity, handing the task's
	 * mException to onLoadCompleted with the response.
	 */
	class ActivityTask extends InnmallTask<Object> {
		public ActivityTask(Context context) {
			super(context, false);
			setCareActivityDestroy(true);
		}

		@Override
		protected Object onTaskLoading() throws Exception {
			return onLoading();
		}

		@Override
		protected void onTaskCompleted(Object response) {
			onLoadCompleted(response, mException);
		}
	}


	/**
	 * Any non-null event triggers a new load, including after an earlier success.
	 */
	public void onEventMainThread(FunnelLoadEvent event) {
		if (event != null) {
			startLoadingTask();
		}
	}

	public String getCurrentSortOption() {
		return currentSortOption;
	}

	/**
	 * The value set here is what the done button posts as a FunnelSortEvent.
	 */
	public void setCurrentSortOption(String currentSortOption) {
		this.currentSortOption = currentSortOption;
	}

	public HashMap<Integer,ArrayList<FunnelForm.FunnelItem>> getSelectedFunnels() {
		return selectedFunnels;
	}
	/**
	 * Replacing the map changes what the done button returns, but not mSearchOption.funnels.
	 */
	public void setSelectedFunnels(HashMap<Integer,ArrayList<FunnelForm.FunnelItem>> selectedFunnels) {
		this.selectedFunnels = selectedFunnels;
	}
}
