/*
 * Base set of public comment fields; Comment extends it with image data and tags.
 */
package com.selvavik.hotel.model;

public class CommentItem implements InnModel {
	public String content;// 评论内容
	public String created_time;
	public String vated;
	public String hid; // 酒店id
	public String chamber;//房型
	public String order_id;//订单号
	public String share_id;//分享唯一标识
}
