/*
 * Holds one notification string, set through the constructor and read through the public field.
 */
package com.selvavik.hotel.ActivitiesDialog;

public class ActivitiesEvent     //活动弹窗事件
{
	public ActivitiesEvent(String acitivtyNotificationText)    //构造函数
	{
		this.acitivtyNotificationText=acitivtyNotificationText;
	}
	
	public String acitivtyNotificationText;      //活动弹窗内容
}
