package com.selvavik.hotel.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * A task run by TaskManager: onPreExecute on the main thread, doInBackground on the worker, then
 * onPostExecute (or onCancelled) back on the main thread. A task with a pre-task starts its work
 * once that one has finished.
 */
public abstract class BaseTask<Result> implements Task<Result> {
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_FINISHED = 2;

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private volatile int status = STATUS_PENDING;
	private volatile boolean cancelled;
	private BaseTask<?> preTask;
	private final CountDownLatch finished = new CountDownLatch(1);

	public BaseTask() {
	}

	protected abstract Result doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public void setPreTask(BaseTask<?> preTask) {
		this.preTask = preTask;
	}

	public int getStatus() {
		return status;
	}

	@Override
	public int taskMode() {
		return MODE_ASYNC;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		doTask();
	}

	/**
	 * Runs the whole task on the calling thread and returns what doInBackground gave.
	 */
	@Override
	public Result doTask() {
		status = STATUS_RUNNING;
		try {
			if (preTask != null) {
				preTask.finished.await();
			}
			if (!cancelled) {
				runOnMain(new Runnable() {
					@Override
					public void run() {
						onPreExecute();
					}
				}, true);
			}
			final Result result = cancelled ? null : doInBackground();
			runOnMain(new Runnable() {
				@Override
				public void run() {
					if (cancelled) {
						onCancelled();
					} else {
						onPostExecute(result);
					}
					finish();
				}
			}, false);
			return result;
		} catch (InterruptedException e) {
			cancelled = true;
			finish();
			return null;
		} catch (RuntimeException e) {
			finish();
			throw e;
		}
	}

	private void finish() {
		status = STATUS_FINISHED;
		finished.countDown();
	}

	private static void runOnMain(final Runnable r, boolean wait) throws InterruptedException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		if (!wait) {
			sMainHandler.post(r);
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} finally {
					done.countDown();
				}
			}
		});
		done.await();
	}
}
