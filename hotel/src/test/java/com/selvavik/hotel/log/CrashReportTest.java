/*
 * Starts the program, lets an exception go uncaught on a new thread, then waits until the server
 * has received a crash report holding that exception's stack trace.
 */
package com.selvavik.hotel.log;

import static org.junit.Assert.assertTrue;

import com.selvavik.hotel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	/** An exception nothing catches is reported to the server with its stack trace. */
	@Test
	public void aCrashIsReportedToTheServer() throws Exception {
		App.start();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash of the test");
			}
		});
		worker.start();
		// join makes sure the exception has been thrown before polling starts. The report reaches
		// the server later, so the test waits for it.
		worker.join();
		App.waitFor("the crash report", new Callable<Boolean>() {
			public Boolean call() {
				return !App.server().crashReports().isEmpty();
			}
		});
		String report = App.server().crashReports().get(0);
		assertTrue(report, report.contains("LOG_FIELD:STACK_TRACE"));
		assertTrue(report, report.contains("java.lang.IllegalStateException: crash of the test"));
	}
}
