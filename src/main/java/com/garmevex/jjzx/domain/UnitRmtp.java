/*
 * Room types of a hotel: RmtpList holds Rmtp entries with hotel and room type ids, name, capacity,
 * bed size, image and extra info, all as strings.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.List;

public class UnitRmtp implements Serializable {
	private static final long serialVersionUID = -888913371180321747L;

	public List<Rmtp> RmtpList;

	public static class Rmtp implements Serializable {
		private static final long serialVersionUID = -1708849624548889420L;

		public String UnitId;
		public String RmtpId;
		public String RmtpName;
		public String RoomCR;
		public String PeopleNum;
		public String BedSize;
		public String RmtpImg;
		public String Others;
		public String OtherList;
		public String ServiceList;
	}
}
