/*
 * Plain data holder with getter and setter pairs, which GetActivitiesStatusTask returns from the
 * protocol layer.
 */
package com.selvavik.hotel.ActivitiesDialog;

import com.selvavik.hotel.model.BaseModel;

public class ActivitiesStatus extends BaseModel {
	/**
	 * Kept as an int flag, and its values are not interpreted here.
	 */
	private int isAlertMsg;
	private String weixinId;
	private String btnText;
	private String alertMsg;
	public int getIsAlertMsg() {
		return isAlertMsg;
	}
	public void setIsAlertMsg(int isAlertMsg) {
		this.isAlertMsg = isAlertMsg;
	}
	public String getWeixinId() {
		return weixinId;
	}
	public void setWeixinId(String weixinId) {
		this.weixinId = weixinId;
	}
	public String getBtnText() {
		return btnText;
	}
	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}
	public String getAlertMsg() {
		return alertMsg;
	}
	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}
}
