/*
 * Server response model for the activity list. FirstDialog counts the items that have an
 * intro_img, keys image bytes by id and opens url when a page is tapped.
 */
package com.selvavik.hotel.ActivitiesDialog;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InnModel;

import java.util.ArrayList;

public class GetActivityListResult extends BaseModel {
	public ArrayList<ActivityListShow> item;

	public static class ActivityListShow implements InnModel {
		public String id;
		public int dialogMode;
		public String intro_img;
		public String homePageText;
		public String text;
		public String desc;
		public String url;
	}
}
