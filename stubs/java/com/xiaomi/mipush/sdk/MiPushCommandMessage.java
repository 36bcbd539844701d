/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a command such as
 * registering or setting an alias.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String command;
	private long resultCode;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	public String toString() {
		return "command={" + command + "}, resultCode={" + resultCode + "}";
	}
}
