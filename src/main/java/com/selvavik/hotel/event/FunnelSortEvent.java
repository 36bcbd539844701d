/*
 * Holds one sort-option string, set by the constructor or the setter and read through the getter;
 * the value is never checked.
 */
package com.selvavik.hotel.event;

public class FunnelSortEvent {

	private String funnelSortOption;

	public String getFunnelSortOption() {
		return funnelSortOption;
	}

	public void setFunnelSortOption(String funnelSortOption) {
		this.funnelSortOption = funnelSortOption;
	}

	/**
	 * 构造函数
	 * @param funnelSortOption
	 */
	public FunnelSortEvent(String funnelSortOption) {
		this.funnelSortOption = funnelSortOption;
	}
}
