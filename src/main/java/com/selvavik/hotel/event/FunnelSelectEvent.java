/*
 * Wraps one map from Integer keys to lists of FunnelForm.FunnelItem. The constructor or the setter
 * sets it, and the getter reads it back.
 */
package com.selvavik.hotel.event;

import com.selvavik.hotel.model.FunnelForm;

import java.util.ArrayList;
import java.util.HashMap;

public class FunnelSelectEvent {

	/**
	 * Stored by reference and never copied, so later changes the sender makes to the map show
	 * through here.
	 */
	HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels;

	public HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> getSelectedFunnels() {
		return selectedFunnels;
	}

	public void setSelectedFunnels(HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels) {
		this.selectedFunnels = selectedFunnels;
	}

	/**
	 * 构造函数
	 * @param selectedFunnels
	 */
	public FunnelSelectEvent(HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> selectedFunnels) {
		this.selectedFunnels = selectedFunnels;
	}
}
