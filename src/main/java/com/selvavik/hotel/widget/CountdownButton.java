/*
 * Text button that counts seconds down after startCountDown(): a background task posts the
 * remaining count to mHandler once a second, the handler shows it and reports it to DistantTime,
 * and a normal end restores the original text. Clicks are off while counting and otherwise reach
 * only a MyOnClickListener.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;

public class CountdownButton extends TextView{

	public CountdownButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CountdownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CountdownButton(Context context) {
		super(context);
		init();
	}

	/**
	  * 剩余多少秒时回调
	  *
	  */
	public interface DistantTime{
		void currentTime(int time);	
	}
	
	private void init() {
		setGravity(android.view.Gravity.CENTER);
	}	

	public DistantTime distantTime;

	public void setDistantTime(DistantTime distantTime) {
		this.distantTime = distantTime;
	}
	CountDownTask countTask;
	String orignalText ;
	int interval = 60;
	public void setInterval(int interval) {
		this.interval = interval;
	}
	/**
	 * Shared with the task; after a cancel it keeps its value, so the next start resumes from it
	 * unless setSurplus(0) is called.
	 */
	public int surplus ;
	public void setSurplus(int i) {
		 surplus = i;
	}
	String countintText = "接收短信大概需要";
	String compleText;
	/**
	 * Bound to the looper of the thread that constructs the view, so setText runs there, not on
	 * the task's thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String text = orignalText;
				setText(text );
				break;
			case 1:
				 text =countintText ;
				if(TextUtils.isEmpty(text)){
					text = orignalText ;
				}
				int value = (Integer)msg.obj;
				setText(value + "秒后重新获取");
				if(distantTime!=null){
					distantTime.currentTime(value);
				}

				break;

			default:
				break;
			}
		};
	};
	class CountDownTask extends BaseTask<Void>{

		@Override
		protected void onPreExecute() {
			setClickable(false);
			orignalText = getText().toString();
			// A surplus of 0, the state after a full run, restarts from interval.
			if(surplus==0){
				surplus = interval ;
			}
		}

		@Override
		protected Void doInBackground() {
			while(surplus>0 && !isCancelled()){
				Message msg = mHandler.obtainMessage(1);
				msg.what = 1;
				// Posts the value then decrements, so 60 shows 60 down to 1 and the loop ends at
				// 0.
				msg.obj = surplus --;
				mHandler.sendMessage(msg );
					
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setClickable(true);
			if(!isCancelled()){
				// Dropping queued ticks first keeps a late one from overwriting the restored text.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(0);
			}
		}
		
	}
	MyOnClickListener mMyOnClickListener;
	public void setMyOnClickListener(MyOnClickListener mMyOnClickListener){
		// performClick acts only when clickable, so setting a listener turns clicking on.
		if(!isClickable()){
			setClickable(true);
		}
		this.mMyOnClickListener = mMyOnClickListener;
	}
	@Override
	public boolean performClick() {
        // The base click handling is not called, so only mMyOnClickListener runs and its boolean
        // result is ignored.
        if (isClickable()) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            if (mMyOnClickListener != null) {
                playSoundEffect(SoundEffectConstants.CLICK);
                mMyOnClickListener.onClick(this);
                return true;
            }
        }

        return false;
	}
	public interface MyOnClickListener{
		boolean onClick(View v);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels the task when its status is not 2, so the loop, which checks isCancelled() each
		// tick, stops posting after detach.
		if(countTask!=null && countTask.getStatus()!=2){
			try {
				countTask.cancel();
			} catch (Exception e) {
				Debug.log("CountdownButton", e.toString());
			}
		}
	}
	public void startCountDown(){
		countTask = new CountDownTask();
		TaskManager.getInstance().executeTask(countTask);
	}
	public void stopCoundDown(){
		if(countTask!=null && countTask.getStatus()!=2){
			try {
				countTask.cancel();
				mHandler.removeMessages(1);
			} catch (Exception e) {
				Debug.log("CountdownButton", e.toString());
			}
		}
		setText(orignalText);
		setClickable(true);
	}
	public void setCountingText(String text) {
		countintText  = text;
	}
	public void setCompleText(String text) {
		compleText  = text;
	}
}
