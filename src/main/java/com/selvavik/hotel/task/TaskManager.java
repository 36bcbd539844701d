/*
 * Dispatches Task objects to one of two process-wide executors according to taskMode. MODE_ASYNC
 * tasks go straight to a thread pool. MODE_SERIAL tasks are queued in SerialExecutor, which feeds
 * them one at a time into that same pool. Serial tasks therefore run on pool threads but never
 * overlap each other. getInstance creates the single manager lazily on first use.
 */
package com.selvavik.hotel.task;

import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager {
    private static final String TAG = "TaskManager";

	/**
	 * With 11 core threads busy, the next 2 tasks wait in the bounded queue and the 14th
	 * concurrent task starts an extra thread. Past 168 threads plus 2 queued tasks,
	 * ThreadPoolExecutor's default policy rejects with RejectedExecutionException.
	 */
	private static final int CORE_POOL_SIZE = 11;

	private static final int MAXIMUM_POOL_SIZE = 168;

	/**
	 * Idle threads above the core count end after 1 second.
	 */
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "TaskManager #" + mCount.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			2);

	/**
	 * An {@link Executor} that can be used to execute tasks in parallel.
	 */
	private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sPoolWorkQueue, sThreadFactory);

	/**
	 * An {@link Executor} that executes tasks one at a time in serial order.
	 * This serialization is global to a particular process.
	 */
	private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

	private static TaskManager mTaskManager;

	public static TaskManager getInstance() {
		if (mTaskManager == null) {
			mTaskManager = new TaskManager();
		}
		return mTaskManager;
	}

	public void executeTask(Task task) {
		if (task != null) {
			// A mode other than the two constants is ignored and the task never runs.
			switch (task.taskMode()) {
			case Task.MODE_ASYNC:
				THREAD_POOL_EXECUTOR.execute(task);
				break;
			case Task.MODE_SERIAL:
				SERIAL_EXECUTOR.execute(task);
				break;
			}
		}
	}

	private static class SerialExecutor implements Executor {
		final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
		Runnable mActive;

		public synchronized void execute(final Runnable r) {
			// The wrapper schedules the next queued task after this one ends, even if it throws.
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// The chain is started only when nothing is active; otherwise the running task's
			// finally block picks up the new entry.
			if (mActive == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			// mActive becomes null once the queue is empty, so the next execute restarts the
			// chain.
			if ((mActive = mTasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}

}
