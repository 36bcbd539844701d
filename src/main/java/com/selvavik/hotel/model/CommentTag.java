/*
 * Places one tag on an image by percentage coordinates and alignment. rotated starts false and
 * type starts at 101.
 */
package com.selvavik.hotel.model;

public class CommentTag implements InnModel{
	public String name;
	public String kind;
	public String x_percent;
	public String y_percent;
	public String align;
	public Boolean rotated = false;//旋转标签


	

	public String source;

	public Integer type = 101;//标签来源
	public String card_id;//单个标签id

}
