/*
 * Room type entry used by room lists and room status, with name, summary, several prices as
 * floats, room count and a full-room flag.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;

//加载房间列表请求返回的结果，以及简单的房型信息
public class Room implements Serializable {
	private static final long serialVersionUID = 8984500346989545012L;
	public String RoomImg;
	public String RmTpName;
	public String RoomSummary;//房型描述
	public String RmTpId;//房型id
	public float Price;//真价
	public float RackPrice;//门市价
	public float MemPrice;
	public float Max_RSV;
	public float WebPrice;//网销价
	public String Date;
	public float aPrice;
	public float dPrice;
	public int Num;//房间数
	public int IsFullRoom;
	public String Type;
	public String ReturnVal; 
	public String UnitID;//酒店id

}
