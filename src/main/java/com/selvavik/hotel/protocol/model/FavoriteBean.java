/*
 * Favorites response model: a list of groups, each with a group name and a list of Hotels entries,
 * every field a string covering address, ids, logos, names, score, type, source and sv.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.io.Serializable;
import java.util.List;

public class FavoriteBean extends BaseModel {
	public List<Result> result;

	public static class Result implements InnModel {
		public String group;

		public List<Hotels> hotels;

		public static class Hotels implements Serializable {

			public String address;
			public String hid;
			public String logo;
			public String name;
			public String sname;
			public String score;
			public String htype;
			public String miniLogoUrl;
			public String source;
			public String sv;

		}
	}
}
