/*
 * Serializable data holder for one crash report. GlobalExceptionHandler fills the app and device
 * fields, and DefaultExceptionHandler sets stack_trace.
 */
package com.garmevex.jjzx.exception;

import java.io.Serializable;

public class GlobalExceptionInfo implements Serializable{
	private static final long serialVersionUID = 3131867918675880691L;
	public String appName;
	public String appVersion;
	public String phone_plateform_Version;
	public String phoneModel;
	public String imei;
	// 记录的是堆栈
	public String stack_trace;
	/**
	 * Milliseconds since the epoch, from Calendar.getInstance().
	 */
	public long date_time;
}
