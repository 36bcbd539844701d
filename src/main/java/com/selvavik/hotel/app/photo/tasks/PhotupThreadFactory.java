package com.selvavik.hotel.app.photo.tasks;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads for the Session's photo executors: named after the pool ("name-1", "name-2", ...) and
 * run at background priority so they never compete with the UI thread.
 */
public class PhotupThreadFactory implements ThreadFactory {
	private final String mName;
	private final AtomicInteger mCount = new AtomicInteger(1);

	public PhotupThreadFactory() {
		this("photup");
	}

	public PhotupThreadFactory(String name) {
		mName = name;
	}

	@Override
	public Thread newThread(final Runnable r) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				r.run();
			}
		}, mName + "-" + mCount.getAndIncrement());
	}
}
