/*
 * Keeps one polling loop that fetches the pull list every 30 seconds while a shared running flag
 * is set. It stores the latest successful result and announces each change as a PullResultEvent on
 * the default EventBus. onResume and onPause only schedule runnables that raise or clear the flag,
 * so a quick pause followed by a resume cancels the pending stop. The notice getters and removers
 * read and edit the stored result under the manager's lock, the same lock the loop takes when it
 * replaces the result.
 */
package com.selvavik.hotel.task;

import android.text.TextUtils;

import com.selvavik.hotel.model.PullModel;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.PullListResult;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.InnmallApp;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class PullTaskManager {
	PullListResult mPullListResult;
	/**
	 * Shared between the polling loop and the runnables. Clearing it ends the loop only after the
	 * current sleep, so stopping can take up to TASK_DURATION.
	 */
	AtomicBoolean runing = new AtomicBoolean(false);
	PullTask task;
	private static PullTaskManager mPullTaskManager;
	/**
	 * Pause between polls, in milliseconds.
	 */
	private static final int TASK_DURATION = 30000;

	private PullTaskManager() {
	}

	public static PullTaskManager getInstance() {
		if (mPullTaskManager == null) {
			mPullTaskManager = new PullTaskManager();
		}
		return mPullTaskManager;
	}
	
	/**
	 * Cancels any pending stop or start and schedules a start 100 ms later. A pause that is
	 * resumed within 500 ms therefore never clears the flag.
	 */
	public void onResume() {
		InnmallApp.getInstance().getHandler().removeCallbacks(setStopRunable);
		InnmallApp.getInstance().getHandler().removeCallbacks(setRunRunable);
		InnmallApp.getInstance().postDelay(setRunRunable, 100);
	}

	/**
	 * Clears the flag after 500 ms rather than at once, and cancels a start that has not run yet.
	 */
	public void onPause() {
		InnmallApp.getInstance().getHandler().removeCallbacks(setRunRunable);
		InnmallApp.getInstance().postDelay(setStopRunable, 500);
	}

	class PullTask extends BaseTask<PullListResult> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected PullListResult doInBackground() {
			while (runing.get()) {
				try {
					PullListResult result = InmallProtocol.pullList();
					// Only a non-null result with stat 1 replaces the stored one. Failures and
					// exceptions keep the previous result, and the loop goes on.
					if (result != null && result.getStat() == 1) {
						synchronized (PullTaskManager.this) {
							mPullListResult = result;
						}
						postPullResultChange();
					}

				} catch (Exception e) {
					Debug.error("PullTaskManager", e.toString());
				}
				try {
					Thread.sleep(TASK_DURATION);
				} catch (InterruptedException e) {
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(PullListResult res) {

		}

	}

	private Runnable setStopRunable = new Runnable() {

		@Override
		public void run() {
			runing.set(false);
		}
	};

	private Runnable setRunRunable = new Runnable() {

		@Override
		public void run() {
			// The flag is set first so that a loop still sleeping keeps going. A new PullTask
			// starts only when none exists or it is not running.
			runing.set(true);
			if (task == null || task.getStatus() != BaseTask.STATUS_RUNNING) {
				task = new PullTask();
				TaskManager.getInstance().executeTask(task);
			}
		}
	};

	/**
	 * Reads the field without taking the lock.
	 */
	public PullListResult getPullListResult() {
		return mPullListResult;
	}

	/**
	 * Sums the counts of balance, coupon and customservice items. For example, balance 2, coupon 3
	 * and customservice 1 give "6". Returns an empty string when there is no result or the sum is
	 * not above zero.
	 */
	public String getUserCenterNotice() {
		synchronized (this) {
			String max = "";
			if (mPullListResult != null
					&& Util.getListSize(mPullListResult.getItems()) > 0) {
				int size = 0;
				for (PullModel model : mPullListResult.getItems()) {

					if (TextUtils.equals(model.getSubject(), "balance")) {
						size += model.getCount();
					} else if (TextUtils.equals(model.getSubject(), "coupon")) {
						size += model.getCount();
					} else if (TextUtils.equals(model.getSubject(), "balance")) {
						size += model.getCount();
					} else if (TextUtils.equals(model.getSubject(),
							"customservice")) {
						size += model.getCount();
					}
				}
				if (size > 0) {
					max = String.valueOf(size);
				}
			}
			return max;
		}

	}

	/**
	 * Same sum without customservice, so the example items give "5".
	 */
	public String getMemberNotice() {
		synchronized (this) {
			String max = "";
			if (mPullListResult != null
					&& Util.getListSize(mPullListResult.getItems()) > 0) {
				int size = 0;
				for (PullModel model : mPullListResult.getItems()) {

					if (TextUtils.equals(model.getSubject(), "balance")) {
						size += model.getCount();
					} else if (TextUtils.equals(model.getSubject(), "coupon")) {
						size += model.getCount();
					} else if (TextUtils.equals(model.getSubject(), "balance")) {
						size += model.getCount();
					} 
				}
				if (size > 0) {
					max = String.valueOf(size);
				}
			}
			return max;
		}
	
	}

	/**
	 * Counts only sharecard items, with the same empty-string rule.
	 */
	public String getWalletNotice() {
		synchronized (this) {
			String max = "";
			if (mPullListResult != null
					&& Util.getListSize(mPullListResult.getItems()) > 0) {
				int size = 0;
				for (PullModel model : mPullListResult.getItems()) {

					if (TextUtils.equals(model.getSubject(), "sharecard")) {
						size += model.getCount();
					}
				}
				if (size > 0) {
					max = String.valueOf(size);
				}
			}
			return max;
		}
	
	}

	/**
	 * Removes balance and coupon items in place through the iterator, and posts an event only when
	 * something was removed.
	 */
	public void removeMembercardNotice() {
		synchronized (this) {
			if (mPullListResult != null
					&& Util.getListSize(mPullListResult.getItems()) > 0) {
				Iterator<PullModel> iterator = mPullListResult.getItems()
						.iterator();
				boolean isChanged = false;
				while (iterator.hasNext()) {
					PullModel type = iterator.next();
					if (TextUtils.equals(type.getSubject(), "balance")) {
						iterator.remove();
						isChanged = true;
					} else if (TextUtils.equals(type.getSubject(), "coupon")) {
						iterator.remove();
						isChanged = true;
					} else if (TextUtils.equals(type.getSubject(), "balance")) {
						iterator.remove();
						isChanged = true;
					} 
				}
				if (isChanged) {
					postPullResultChange();
				}
			}
		}

	}

	/**
	 * Removes and returns the first item with the given subject and posts an event, or returns
	 * null without an event. Returning right after the removal keeps the index loop from reading
	 * past the shortened list.
	 */
	public PullModel removeNotice(String subject) {
		synchronized (this) {
			if (mPullListResult != null
					&& Util.getListSize(mPullListResult.getItems()) > 0) {
				int size = mPullListResult.getItems().size();
				for (int i = 0; i < size; i++) {
					PullModel type = mPullListResult.getItems().get(i);
					if (TextUtils.equals(subject, type.getSubject())) {
						PullModel model = mPullListResult.getItems().remove(i);
						postPullResultChange();
						return model;
					}
				}
			}
			return null;
		}

	}
	/**
	 * Returns the first match without removing it, or null.
	 */
	public PullModel getNotice(String subject) {
		synchronized (this) {
			if (mPullListResult != null
					&& Util.getListSize(mPullListResult.getItems()) > 0) {
				int size = mPullListResult.getItems().size();
				for (int i = 0; i < size; i++) {
					PullModel type = mPullListResult.getItems().get(i);
					if (TextUtils.equals(subject, type.getSubject())) {
						return mPullListResult.getItems().get(i);
					}
				}
			}
			return null;
		}

	}
	
	/**
	 * The event carries the manager's own result object, so later removals change what subscribers
	 * already hold.
	 */
	private void postPullResultChange(){
		PullResultEvent event = new PullResultEvent();
		event.mPullListResult = mPullListResult;
		EventBus.getDefault().post(event);
	}

	public static class PullResultEvent {
		public PullListResult mPullListResult;
	}

}
