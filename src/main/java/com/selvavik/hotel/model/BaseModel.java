package com.selvavik.hotel.model;

import java.io.Serializable;

/**
 * The common part of every answer: {"stat":int,"msg":"..."}; stat 1 is success.
 */
public class BaseModel implements Serializable, Cloneable {
	private int stat;
	private String msg;

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
