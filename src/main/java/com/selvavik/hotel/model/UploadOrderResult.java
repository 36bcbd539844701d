package com.selvavik.hotel.model;

/**
 * Answer of /order/v1/upload: the server's id for the uploaded order.
 */
public class UploadOrderResult extends BaseModel {
	private String innerId;

	public String getInnerId() {
		return innerId;
	}

	public void setInnerId(String innerId) {
		this.innerId = innerId;
	}
}
