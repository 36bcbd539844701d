/*
 * Response model for pulled items: a timeline string plus a list of PullModel entries, reached
 * only through getters and setters, both null until set.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.PullModel;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class PullListResult extends BaseModel {
	private String timeline;
	private ArrayList<PullModel> items;

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	public ArrayList<PullModel> getItems() {
		return items;
	}

	public void setItems(ArrayList<PullModel> items) {
		this.items = items;
	}
	
}
