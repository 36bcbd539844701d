/*
 * Response model for a more list: items is a list of lists, each inner list one group of MoreItems
 * with logo, name, type, param, weibo and sms strings and a nested WeiXin object of data, url and
 * title.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.util.List;

public class MoreBean extends BaseModel {
	public MoreResult result;

	public static class MoreResult implements InnModel {
		public List<List<MoreItems>> items;

		public static class MoreItems implements InnModel {
			public String logo;
			public String name;
			public String type;
			public String param;
			public String weibo;
			public String sms;
			public WeiXin weixin;

			public static class WeiXin implements InnModel {
				public String data;
				public String url;
				public String title;
			}
		}
	}
}
