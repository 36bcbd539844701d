/*
 * Response model whose nested Result object carries a single codeUrl string.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

public class AuthPicUrl extends BaseModel{
	
	public Result result;
	
	public static class Result implements InnModel{
		public String codeUrl;
	}
}
