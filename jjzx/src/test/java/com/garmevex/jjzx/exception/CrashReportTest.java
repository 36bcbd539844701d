/*
 * Starts the app, then throws an uncaught exception on a new thread and joins it. It waits for the
 * server's saved logs to grow, then checks that the first new entry's logContent holds the
 * exception's class and message.
 */
package com.garmevex.jjzx.exception;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.garmevex.jjzx.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/** An exception nothing catches is sent to the server with its stack trace. */
	@Test
	public void aCrashIsSentToTheServer() throws Exception {
		App.start();
		// The count taken before the crash becomes the index of the first log saved after it,
		// which get(before) reads.
		final int before = App.server().savedLogs().size();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash of the test");
			}
		});
		worker.start();
		worker.join();
		App.waitFor("the crash log", new Callable<Boolean>() {
			public Boolean call() {
				return App.server().savedLogs().size() > before;
			}
		});
		JSONObject log = App.server().savedLogs().get(before);
		assertTrue(log.getString("logContent"), log.getString("logContent").contains("IllegalStateException: crash of the test"));
	}
}
