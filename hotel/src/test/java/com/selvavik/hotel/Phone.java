package com.selvavik.hotel;

import com.selvavik.hotel.view.InnmallApp;

import org.junit.runner.notification.RunListener;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * What the phone has before the program first starts, set once before the tests: the system's
 * handler of exceptions that nothing catches (a phone's ends the process; this one prints them and
 * the thread ends), and the setting that points the program at the stand-in server's port.
 */
public class Phone extends RunListener {

	public Phone() throws IOException {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				System.err.print("Exception in thread \"" + thread.getName() + "\" ");
				e.printStackTrace();
			}
		});
		ServerSocket free = new ServerSocket(0);
		System.setProperty(InnmallApp.HOST_PROPERTY, "http://127.0.0.1:" + free.getLocalPort());
		free.close();
	}
}
