/*
 * Carries a single public content string as its result.
 */
package com.selvavik.hotel.model;

public class AlipayLoginSignResult extends BaseModel {
	public String content;
}
