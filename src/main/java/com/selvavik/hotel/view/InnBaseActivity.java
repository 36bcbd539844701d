/*
 * Base screen that wraps each subclass layout in a shared frame holding a title bar, a
 * NetBaseContainer for loading and error states, and a dimmable root. startLoadingTask runs an
 * ActivityTask whose onTaskLoading calls the subclass's onLoading and whose onTaskCompleted passes
 * the result and any exception to onLoadCompleted. Subclasses then call showLoadSuccess or
 * showLoadFail, and the default error click restarts the task. setContentView must run first,
 * since the title, dim and load-state methods use the views it looks up.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.widget.InnDimableLayout;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.TitleBar;

public abstract class InnBaseActivity extends InnActivity {

	protected TitleBar titlebar;

	protected ViewGroup contentParent;

	View contentview;
	protected NetBaseContainer mNetBaseContainer;

	InnDimableLayout baseActivityContent;

	@Override
	public void setContentView(int layoutResID) {
		initContentView(layoutResID,true);
	}

	/**
	 * Inflates the base frame with injection off, then inflates the subclass layout into
	 * content_view, and only then injects, so injected fields can reach views from both layouts.
	 */
	private void initContentView(int layoutResID,boolean isInit) {
		super.setContentView(R.layout.huoli_base_activity, false);
		baseActivityContent = (InnDimableLayout) findViewById(R.id.baseActivityContent);
		titlebar = (TitleBar) findViewById(R.id.titlebar);
		mNetBaseContainer = (NetBaseContainer) findViewById(R.id.mNetBaseContainer);
		// The frame starts with no error or loading view shown.
		mNetBaseContainer.dismissErrorView();
		contentParent = (ViewGroup) findViewById(R.id.content_view);
		// With attachToRoot true, inflate returns contentParent rather than the subclass layout's
		// root, so contentview is the content_view container.
		contentview = LayoutInflater.from(this).inflate(layoutResID,
				contentParent, true);
		if(isInit) {
			InjectHelper.inject(this);
		}
	}

	public View getContentView() {
		return contentview;
	}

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
		protected void onTaskCompleted(Object result) {
			// mException is InnmallTask's field, passed along so onLoadCompleted sees both the
			// result and any failure.
			onLoadCompleted(result, mException);
		}

	}

	protected void startLoadingTask() {
		// showLoading hides the content and starts the loading view while the task runs.
		TaskManager.getInstance().executeTask(new ActivityTask(this));
		showLoading();
	}

	protected void retryCLick() {
        startLoadingTask();
	}

	protected Object onLoading() throws Exception {
		return null;
	};

	protected void onLoadCompleted(Object result, Exception e) {
	};

	protected void showLoading() {
		contentview.setVisibility(View.GONE);
		mNetBaseContainer.startLoading();
	}

	protected void showLoadSuccess() {
		showLoadSuccess(false);
	}
	protected void showLoadSuccess(boolean isAnimation) {
		// The fade plays only when the content was hidden, so repeated success calls don't replay
		// it.
		if(isAnimation && contentview.getVisibility() != View.VISIBLE){
			contentview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_show));
		}
		contentview.setVisibility(View.VISIBLE);
		mNetBaseContainer.dismissErrorView(isAnimation);
	}

	protected void showLoadFail(String msg) {
		showLoadFail(msg,null);
	}
 
	protected void showLoadFail(String msg, View.OnClickListener click) {
		contentview.setVisibility(View.GONE);
		if (click != null) {
			mNetBaseContainer.showErrorMsg(msg, click);
		} else {
			// The default retry listener is built once and reused; it restarts the load cycle
			// through retryCLick.
			if(_retryClick == null)
				_retryClick = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						retryCLick();
					}
				};
			mNetBaseContainer.showErrorMsg(msg, _retryClick);
		}
	}
	View.OnClickListener _retryClick;
	protected void setTitle(String title) {
		titlebar.setTitle(title);
	}

	protected void setLeftClick(View.OnClickListener click) {
		if (click == null) {
			// A null listener installs the default, which closes the screen through mFinish.
			titlebar.leftReturnButton(new leftClick());
		} else {
			titlebar.leftReturnButton(click);
		}
	}
	
	protected void setArrowState(int state){
		titlebar.setArrowState(state);
	}
	
	protected void setArrowOrientation(int type){
		// The arrow state is reset to 0 before the orientation is applied.
		setArrowState(0);
		titlebar.setArrowOrientation(type);
	}

	class leftClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mFinish();
		}
	}
	
	public void dimActivity(){
		// Dims with no padding around the dimmed area.
		dimActivity(0, 0, 0, 0);
	}
	public void dimActivity(int l,int t,int r,int b){
		baseActivityContent.setDim(true);
		baseActivityContent.setDimPadding(l, t, r, b);
	}

	public void unDimActivity(){
		baseActivityContent.setDim(false);
	}
	
	
	protected void setBackgroundColor(int color){
		baseActivityContent.setBackgroundColor(color);
	}
	
	protected void setRightBtn(String str,android.view.View.OnClickListener ol){
		titlebar.rightTv().text(str).click(ol);
	}

	public void dismissTitleBar(){
		titlebar.setVisibility(View.GONE);
	}
	public void showTitleBar(){
		titlebar.setVisibility(View.VISIBLE);
	}
}
