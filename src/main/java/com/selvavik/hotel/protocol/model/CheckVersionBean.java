/*
 * Version-check response model: an update URL and description, a force flag kept as a string with
 * its own description, platform, client and server versions, and a list of past versions with
 * descriptions.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class CheckVersionBean extends BaseModel {
	public String url;
	public String desc;
	public String force;
	public String force_desc;
	public String platform;
	public String client_version;
	public String server_version;
	public List<HistoryInfo> history;

	public static class HistoryInfo implements Serializable {
		public String ver;
		public String desc;
	}
}
