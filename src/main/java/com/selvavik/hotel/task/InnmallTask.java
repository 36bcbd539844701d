/*
 * Runs the work that subclasses put in onTaskLoading, optionally behind a CustomProgressDialog.
 * onPreExecute creates or reuses the dialog, shows it and then calls onTaskPrepare. doInBackground
 * stores any exception in mException, fires the loading listeners and may sleep so the dialog
 * stays visible. onPostExecute dismisses the dialog, calls onTaskCompleted and then the finish
 * listeners. Once onPostExecute or onCancelled has run, dialog and context are null, so the dialog
 * helpers do nothing afterwards.
 */
package com.selvavik.hotel.task;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.webhacker.ErrorPost;
import com.selvavik.hotel.widget.CustomProgressDialog;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class InnmallTask<Result> extends BaseTask<Result> {
	protected Context context;
    CustomProgressDialog dialog;
    String msg;
    boolean showDialog = true;
	/**
	 * Set when onTaskLoading throws. The result is then null, and this exception is handed to both
	 * kinds of listener.
	 */
	protected Exception mException;
	/**
	 * When false, onPostExecute leaves the dialog showing and doInBackground skips the minimum
	 * display wait.
	 */
	boolean needDissmissDialog = true;
	/**
	 * When true and context is an Activity, onPostExecute drops the result if that Activity is
	 * finishing or destroyed.
	 */
	boolean careActivityDestroy = true;
	boolean dialogCancelable = true;
	
	public InnmallTask(Context context, CustomProgressDialog dialg,
			boolean needDissmissDialog) {
		super();
		this.context = context;
		this.dialog = dialg;
		this.needDissmissDialog = needDissmissDialog;

	}

	public InnmallTask(Context context, String msg, boolean cancelabe) {
		super();
		this.context = context;
		this.msg = msg;
		this.dialogCancelable = cancelabe;

	
	}

	public InnmallTask(Context context, String msg, boolean cancelable,
			CustomProgressDialog dialg) {
		super();
		this.context = context;
		this.dialog = dialg;

	}

	/**
	 * Uses the wait_content string and a cancelable dialog.
	 */
	public InnmallTask(Context context) {
		this(context, context.getString(R.string.wait_content), true);
	}

	public InnmallTask(Context context, String msg) {
		this(context, msg, true);

	
	}


	public InnmallTask(Context context, boolean showDialog) {
		this(context, context.getString(R.string.wait_content), true);
		this.showDialog = showDialog;

	}

	public InnmallTask(Context context, boolean showDialog,boolean careActivityDestroy) {
		this(context, context.getString(R.string.wait_content), true);
		this.showDialog = showDialog;
		this.careActivityDestroy = careActivityDestroy;

	}

	public InnmallTask(Context context, String msg, boolean cancelable,
			boolean needDissmissDialog) {
		this(context,  msg, cancelable);

		this.needDissmissDialog = needDissmissDialog;

	}

	public interface OnTaskFinishedListener<Result> {

		public void onTaskFinish(Result result, InnmallTask innmallTask,Exception exception);
	}
	
	public interface OnTaskLoadingListener<Result> {

		public void onTaskLoading(Result result, InnmallTask innmallTask,Exception exception);
	}
	
	/**
	 * Each listener is called once, because onPostExecute removes it from the list right after
	 * calling it.
	 */
	private LinkedList<OnTaskFinishedListener<Result>> mOnTaskFinishedListeners;
	public void addOnTaskFinishedListener(OnTaskFinishedListener<Result> listener)
	{
		if (mOnTaskFinishedListeners == null) {
			mOnTaskFinishedListeners = new LinkedList<OnTaskFinishedListener<Result>>();
		}
		mOnTaskFinishedListeners.add(listener);
	}
	
	
	private LinkedList<OnTaskLoadingListener<Result>> mOnTaskLoadingListeners;
	public void addOnTaskLoadingListener(OnTaskLoadingListener<Result> listener)
	{
		if (mOnTaskLoadingListeners == null) {
			mOnTaskLoadingListeners = new LinkedList<OnTaskLoadingListener<Result>>();
		}
		mOnTaskLoadingListeners.add(listener);
	}
	
	
    
    public void setNeedDissmissDialog(boolean needDissmissDialog) {
		this.needDissmissDialog = needDissmissDialog;
	}

	public void setDialogCancelable(boolean dialogCancelable) {
		this.dialogCancelable = dialogCancelable;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * A null argument is ignored. A previous dialog that is showing is dismissed, with any
	 * exception from dismiss swallowed. The new dialog is then tied to this task through setTask.
	 */
	public void setDialog(CustomProgressDialog dialg) {
    	if (dialg != null) {
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
				
			}
			this.dialog = dialg;
			dialog.setTask(InnmallTask.this);
		}
		
    }

	public CustomProgressDialog getDialog() {
		return dialog;
	}
	
	
	/**
	 * Turns showDialog on at once. The posted runnable then creates the dialog if none exists,
	 * sets its text and shows it if it is hidden.
	 */
	public void updateCustomMessage(final String msg) {
	    showDialog = true;
		InnmallApp.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				if(showDialog){
					if(dialog==null){
						dialog = new CustomProgressDialog(context, msg,InnmallTask.this);
					}
					dialog.setMessage(msg);
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}
		});
	}
	
	public void tempDismissDialog(){
		if(dialog!=null){
			InnmallApp.getInstance().post(new Runnable(){

				@Override
				public void run() {
					dialog.tempDismiss();
				}});
			
		}
	}
	
	public void tempShowDialog(){
		if(dialog!=null){
			InnmallApp.getInstance().post(new Runnable(){

				@Override
				public void run() {
					dialog.tempShow();
				}});
			
		}
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			if (dialog == null) {
				dialog = new CustomProgressDialog(context, msg,InnmallTask.this);
			}
			// Exceptions while configuring or showing the dialog are swallowed, so onTaskPrepare
			// still runs.
			try {
				dialog.setCancelable(dialogCancelable);
				// An empty message leaves the dialog's own text unchanged.
				if (!TextUtils.isEmpty(msg)) {
					dialog.setMessage(msg);
				}
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
			}
		
		}
		onTaskPrepare();
	}
	

	
	@Override
	protected void onPostExecute(Result result) {
		// A cancelled task, or one whose context was already cleared, delivers nothing: neither
		// onTaskCompleted nor any listener runs.
		if(isCancelled()||context==null){
			return;
		}
		
		boolean dismiss = false;
		if (careActivityDestroy && context instanceof Activity) {
			Activity activity = (Activity) context;
			dismiss = activity.isFinishing();
			// On API 17 and above, the isDestroyed result replaces the isFinishing one.
			if (Build.VERSION.SDK_INT >= 17) {
				dismiss = activity.isDestroyed();
			}
			if (activity == null || dismiss || activity.getWindow() == null) {
				return;
			}
		}

        	
		try {
			if (needDissmissDialog && dialog != null && dialog.isShowing()) {
				dialog.dismiss();

			}
			// An exception in onTaskCompleted skips every finish listener, and one thrown in a
			// listener skips the remaining ones. Both are only logged below.
			onTaskCompleted(result);
			if (mOnTaskFinishedListeners != null) {
				Iterator<OnTaskFinishedListener<Result>> iterator = mOnTaskFinishedListeners
						.iterator();
				while (iterator.hasNext()) {
					OnTaskFinishedListener<Result> listener = iterator.next();
					listener.onTaskFinish(result, InnmallTask.this,mException);
					iterator.remove();
				}
			}
		} catch (Exception e) {

			if (Constants.DEBUG) {
				Debug.error("AsyncDialog", ErrorPost.getExceptionStack(e));
			} else {
				Debug.error("AsyncDialog", e.toString());
			}
		} finally{
			// Clearing these here means the task keeps no reference to the dialog or context after
			// delivery.
			dialog = null;
			context = null;
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		context = null;
	}
	
	@Override
	protected Result doInBackground() {
		long startTime = System.currentTimeMillis();
		Result result = null;
		try {
			result = onTaskLoading();

		} catch (Exception e) {
			mException = e;
			Debug.error("InnmallTask", "======doInBackground error====\n" + ErrorPost.getExceptionStack(e));
		}
		
		// Loading listeners run inside doInBackground, before the display wait, and each is
		// removed after its single call.
		if (mOnTaskLoadingListeners != null) {
			Iterator<OnTaskLoadingListener<Result>> iterator = mOnTaskLoadingListeners
					.iterator();
			while (iterator.hasNext()) {
				OnTaskLoadingListener<Result> listener = iterator.next();
				listener.onTaskLoading(result, InnmallTask.this, mException);
				iterator.remove();
			}
		}
		
		
		long now  = System.currentTimeMillis();

		// Keep the progress dialog visible for a minimum time so it does not flash
	    if (showDialog && needDissmissDialog) {
	    	if (dialog != null) {
				// Example: loading takes 500 ms, so the sleep is 1200 - 500 + 100 = 800 ms, about
				// 1300 ms in all. Loading that takes 1200 ms or more adds no wait.
				if(now - startTime < 1200){
			    	try {
						Thread.sleep(1200 - now +startTime +100);
					} catch (Exception e) {
					}
			    }
			}
		}
		
		return result;
	}

    
	protected abstract Result onTaskLoading() throws Exception;

	protected void onTaskPrepare() {

	}

	protected void onTaskCompleted(Result result) {

	}


	public void setShowDialog(boolean b){
		showDialog = b;
	}

    public void setCareActivityDestroy(boolean careActivityDestroy) {
		this.careActivityDestroy = careActivityDestroy;
	}
    


}
