/*
 * Carries one InnLocation in a public field, set by the constructor and stored by reference.
 */
package com.selvavik.hotel.event;

import com.selvavik.hotel.location.InnLocation;

public class SearchConditionCityUpdateEvent {

	public InnLocation location;

	/**
	 * 构造函数
	 * @param location
	 */
	public SearchConditionCityUpdateEvent(InnLocation location) {
		this.location = location;
	}
}
