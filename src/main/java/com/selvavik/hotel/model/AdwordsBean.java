/*
 * Data holder for ad results: each ADResult has click and normal icons, a title and a list of
 * Results entries with name, tags, description, items and location.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.List;

public class AdwordsBean extends BaseModel {

	public static String initsearch = "initsearch";

	public List<ADResult> result;

	public static class ADResult implements InnModel {
		public String clickicon;
		public String normalicon;
		public String title;

		public List<Results> results;

		public static class Results implements Serializable {
			public String name;
			public List<String> tags;
			public String desp;
			public List<String> items;
			public String location;

		}
	}
}
