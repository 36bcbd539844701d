/*
 * Phone verification response model carrying one validateCode string.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;

public class VarifyPhone extends BaseModel{
	public String validateCode;
	
}
