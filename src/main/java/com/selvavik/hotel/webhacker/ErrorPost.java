package com.selvavik.hotel.webhacker;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Error reports of the web sessions.
 */
public class ErrorPost {

	public static String getExceptionStack(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
