/*
 * Stand-in for the SAF framework (cn.salesuite.saf, "Simple Android Framework"), which no
 * registry serves: a small working replacement of the members the legacy program calls.
 */
package cn.salesuite.saf.utils;

import android.os.AsyncTask;

public class AsyncTaskExecutor {
	@SafeVarargs
	public static <P, G, R> AsyncTask<P, G, R> executeAsyncTask(AsyncTask<P, G, R> task, P... params) {
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
