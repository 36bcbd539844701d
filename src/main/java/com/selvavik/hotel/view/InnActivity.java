/*
 * Base activity for every screen that extends it. It fixes portrait orientation, applies a
 * Meizu-specific theme and action bar setup, starts analytics for the page name each subclass
 * supplies, and records foreground state and a background timestamp shared through InnmallApp, so
 * that a resume after 420 seconds away triggers the app's timeout handling. It also keeps
 * per-activity registries that are torn down or drained at fixed points: progress dialogs by id,
 * receivers registered through the overridden registerReceiver, and Runnables queued for the next
 * onPostResume. Each created instance listens for the exit broadcast sent by finishAllActivity, so
 * one call closes all open screens.
 */
package com.selvavik.hotel.view;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.data.InitData;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.MeizuUtil;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.webhacker.ErrorPost;
import com.selvavik.hotel.widget.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.LinkedList;

public abstract class InnActivity extends FragmentActivity {
	/**
	 * Progress dialogs keyed by an id the caller chooses; created lazily and set back to null by
	 * destroyDialogs.
	 */
	private SparseArray<CustomProgressDialog> mManagedDialogs;
	/**
	 * Work queued by postWorkAfterShowed, run and emptied in onPostResume.
	 */
	private LinkedList<Runnable> workAfterShowed;
	/**
	 * Visible display frames collected by setCatchTouchView.
	 */
	private LinkedList<Rect> touchRects;
	private static final String TAG = "HuoliActivity";
	public static final int PROGRESS_DIALOG = 100;

	public static final String DESTROY_KEY = "DESTROY_KEY";

	/**
	 * activityStatus starts at 0, becomes 1 in onResume and 2 in onPause; isActivityShowing is
	 * true only for 1.
	 */
	private static int ACTIVITY_STATUS_SHOW = 1;
	private static int ACTIVITY_STATUS_PAUSE = 2;

	public static final String ACTIVITY_FROM_EXTRA = "HUOLIACTIVITY_FROM_EXTRA";

	public static final String FROM_WEIXIN = "weixin";
	public static final String FROM_PUSH = "push";

	/**
	 * Launch source read from the ACTIVITY_FROM_EXTRA extra in onCreate; finish compares it with
	 * FROM_PUSH.
	 */
	private String activityFrom;
	private LinkedList<BroadcastReceiver> broadcastReceivers;

	protected int activityStatus = 0;

	protected abstract String getPageName();

	/**
	 * Returns the dialog cached under id and creates it on first use. msg and task are applied
	 * only at creation, so a later call with the same id but a different message gets the earlier
	 * dialog unchanged. The dialog is not shown here.
	 */
	public CustomProgressDialog createCustomDialog(int id, String msg, InnmallTask task)  {
		if (mManagedDialogs == null){
			mManagedDialogs = new SparseArray<CustomProgressDialog>(1);
		}
		CustomProgressDialog dialog = mManagedDialogs.get(id);
		if (dialog == null) {
			dialog = new CustomProgressDialog(this, msg,task);
			mManagedDialogs.put(id, dialog);
		}
		return dialog;
	}
	
	/**
	 * Dismisses any dialog still showing and drops the whole cache, so a later createCustomDialog
	 * builds new dialogs.
	 */
	protected void destroyDialogs(){
		if(mManagedDialogs != null){
			int numDialogs = mManagedDialogs.size();
			for (int i = 0; i < numDialogs; i++) {
				CustomProgressDialog dialog = mManagedDialogs.valueAt(i);
				if (dialog.isShowing())
					dialog.dismiss();
			}
			mManagedDialogs = null;
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Debug.error(TAG, "recycle Activity --------");
	}
	/**
	 * 处理魅族手机back button显示1插件
	 * 
	 */
	private void meizu() {
		if(MeizuUtil.isShowActionBar()){
			// Display options 0 clears every action bar display flag. The two ActionBar methods
			// are looked up by reflection; if either is missing or fails, the exception is
			// swallowed and the bar keeps whatever was already applied.
			try {  
				ActionBar actionBar = getActionBar();  
				actionBar.setDisplayOptions(0);
				
				Method setActionModeHeaderHidden =Class.forName("android.app.ActionBar").getMethod("setActionModeHeaderHidden", boolean.class);
				setActionModeHeaderHidden.invoke(actionBar, true);

				Method setActionBarViewCollapsable =Class.forName("android.app.ActionBar").getMethod("setActionBarViewCollapsable", boolean.class);
				setActionBarViewCollapsable.invoke(actionBar, true);
			   } 
			   catch (Exception e) {
		   } 
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the window is built with it.
		if (MeizuUtil.isShowActionBar()) {
			setTheme(R.style.MeizuTheme);
		}
		InitData.init(this);
		super.onCreate(savedInstanceState);
		
		if(MeizuUtil.isShowActionBar()){
			meizu();
		}
		// 注册exitActivity
		registerReceiver(mExitReceiver,
				new IntentFilter("com.selvavik.hotel.view.HotelApp.exit"));
		if(savedInstanceState != null){
			Debug.error(TAG, "reinitActivity ---------");
		}
		
		// getPageName runs from here, before the rest of a subclass's onCreate, so it must not
		// depend on fields the subclass sets later.
		MA.onStartSession(this, getPageName());
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Null when the intent has no such extra; only FROM_PUSH changes behaviour, in finish.
		activityFrom = getIntent().getStringExtra(ACTIVITY_FROM_EXTRA);
		MA.logScreenShow(this, getPageName());
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(layoutResID,true);
	}

	/**
	 * isInit false skips InjectHelper.inject, for callers such as InnBaseActivity that inflate
	 * more views before injecting.
	 */
	public void setContentView(int layoutResID,boolean isInit) {
		super.setContentView(layoutResID);
		if(isInit) {
			InjectHelper.inject(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Stores the window's visible display frame as seen from l, not the bounds of l itself; a null
	 * view is ignored.
	 */
	protected void setCatchTouchView(View l ){
		if(l == null){
			return ;
		}
		Rect outRect = new Rect();
		l.getWindowVisibleDisplayFrame(outRect);
	   if(touchRects == null){
		   touchRects = new LinkedList<Rect>();
	   }
	   touchRects.add(outRect);
	}

	protected boolean needGestureClose(){
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityStatus = ACTIVITY_STATUS_SHOW;
		
		// The flag is false after any onPause, including the one the previous InnActivity runs
		// just before this screen resumes. A backgroundTime of 0 means it was never stamped. The
		// elapsed time is in milliseconds, matching currentTimeMillis; the timeout is 420 s.
		if(!InnmallApp.IS_FOREGROUND){
			// Example: onPause stamped 1,000,000 ms and onResume runs at 1,500,000 ms; the gap of
			// 500,000 is at least 420,000, so doTimeoutWhenBackground runs.
			if (InnmallApp.getInstance().getBackgroundTime() != 0 && System.currentTimeMillis() - InnmallApp.getInstance().getBackgroundTime() >= 420L * 1000) {
				InnmallApp.getInstance().doTimeoutWhenBackground();
			}
			Debug.log(getPageName(), "FOREGROUND");
		}
		
		// Set only after the check, so the test above sees the value left by the last onPause.
		InnmallApp.IS_FOREGROUND = true;
		
		MA.onResume(this);
	}
	
	protected void logScreenEnd(){
		MA.logScreenEnd(getPageName());
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the removal in finish, which uses the stack's size to tell whether any
		// screen is left.
		InnmallApp.getInstance().activitystack.add(this.getClass());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause clears the foreground flag and restamps the time, so the stamp belongs to
		// the most recent pause.
		activityStatus = ACTIVITY_STATUS_PAUSE;
		InnmallApp.IS_FOREGROUND = false;
		InnmallApp.getInstance().setBackgroundTime(System.currentTimeMillis());

		MA.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mExitReceiver also went through the overridden registerReceiver and so is in
		// broadcastReceivers; the loop below unregisters it again, and the overridden
		// unregisterReceiver swallows the exception this raises.
		unregisterReceiver(mExitReceiver);
		destroyDialogs();
		if(broadcastReceivers != null && broadcastReceivers.size()>0){
			for (BroadcastReceiver broadcastReceiver : broadcastReceivers) {
				unregisterReceiver(broadcastReceiver);
			}
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	public void finish() {
		super.finish();
		InnmallApp.getInstance().activitystack.remove(this.getClass());
		// A screen opened from a push launches MainActivity when the stack is empty after this
		// removal; MainActivity itself is excluded.
		if(!(this instanceof MainActivity) && TextUtils.equals(FROM_PUSH, activityFrom)){
			if(InnmallApp.getInstance().activitystack.size()<=0){
				MainActivity.launch(this);
			}
		}

	}
	
	/**
	 * Override point for closing a screen; the back key, finishActivity, InnBaseActivity's default
	 * left button and InnFragment.mFinish all route through it.
	 */
	protected void mFinish(){
		finish();
	}
	
	public void finishActivity(){
		mFinish();
	}
	
	public boolean isActivityShowing(){
		return activityStatus == ACTIVITY_STATUS_SHOW;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down and sent through mFinish, so the default back handling
		// never runs for these screens.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			mFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered in onCreate for the action that finishAllActivity broadcasts; it calls finish
	 * directly and bypasses any mFinish override.
	 */
	BroadcastReceiver mExitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Debug.error(TAG, "receive exit brodcast");
			finish();
		}
	};

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			// Nothing happens when no view has focus or the focused view has no window token.
			View view = getCurrentFocus();
			if (view != null) {
				final IBinder windowToken = view.getWindowToken();
				if(windowToken != null){
					imm.hideSoftInputFromWindow(windowToken, 0);
				}
			}
		}
	}

	protected Context getSelfContext() {
		return this;
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	public static void unregisterReceiver(Context context,
			BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// A null receiver is neither recorded nor registered; every other receiver is recorded so
		// onDestroy can unregister it.
		if(receiver == null){
			return null;
		}
		if(broadcastReceivers == null){
			broadcastReceivers = new LinkedList<BroadcastReceiver>();
		}
		broadcastReceivers.add(receiver);
		return super.registerReceiver(receiver, filter);
	}

	/**
	 * Replaces whatever is in rootView and executes the transaction at once, so the fragment is
	 * attached when this returns true. Any exception, such as committing after state was saved,
	 * gives false and is logged only when Constants.DEBUG is set.
	 */
	public boolean setFragment(int rootView, InnFragment fragment){
		if (fragment != null) {
			try {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(rootView, fragment);
				transaction.commit();
				manager.executePendingTransactions();
				return true;
			} catch (Exception e) {
				if (Constants.DEBUG) {
					Debug.error("InnActivity", "setFragment error:" + ErrorPost.getExceptionStack(e));
				}
			}
		}
		return false;
	}
	/**
	 * Commits and executes immediately like setFragment; failures are swallowed.
	 */
	protected void hideFragment(Fragment fragment) {
		if (fragment != null) {
			try {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.hide(fragment);
				transaction.commit();
				manager.executePendingTransactions();
			} catch (Exception e) {
				if (Constants.DEBUG) {
					Debug.error("InnActivity", "hideFragment error:" + ErrorPost.getExceptionStack(e));
				}
			}
		}
	}
	
	protected void showFragment(Fragment fragment) {
		if (fragment != null) {
			try {
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.show(fragment);
				transaction.commit();
				manager.executePendingTransactions();
			} catch (Exception e) {
				if (Constants.DEBUG) {
					Debug.error("InnActivity", "hideFragment error:" + ErrorPost.getExceptionStack(e));
				}
			}
		}
	}

	/**
	 * Every created InnActivity receives this through mExitReceiver and finishes.
	 */
	protected void finishAllActivity(){
		sendBroadcast(new Intent(
						"com.selvavik.hotel.view.HotelApp.exit"));
	}

	public InnActivity getActivity(){
		return this;
	}
	
	/**
	 * Runnables queue in order and run once, at the next onPostResume; a null runnable is ignored.
	 */
	public void postWorkAfterShowed(Runnable runnable){
		if(runnable == null){
			return ;
		}
		if(workAfterShowed == null){
			workAfterShowed = new LinkedList<Runnable>();
		}
		workAfterShowed.add(runnable);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after fragments have resumed; work posted while the screen is already showing waits
		// for the next resume.
		if (workAfterShowed != null) {
			for (Runnable runnable : workAfterShowed) {
				runnable.run();
			}
			workAfterShowed.clear();
		}
	}
	
	/**
	 * The default text is returned only when there is no intent; an intent without the extra
	 * yields null.
	 */
	public String getFrom(){
		String from = "正常打开" ;
		if(getIntent() != null){
			from = getIntent().getStringExtra(ACTIVITY_FROM_EXTRA);
		}
		return from;
	}
}
