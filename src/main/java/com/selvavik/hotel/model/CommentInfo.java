/*
 * Groups a list of CommentCrawler reviews and a list of CommentSummar entries with usedtags and
 * sorce strings, each behind a plain getter and setter.
 */
package com.selvavik.hotel.model;

import java.util.List;

public class CommentInfo extends BaseModel {
	private List<CommentCrawler> crawlers;
	private List<CommentSummar> summars;
	/**
	 * Held as one string rather than a list; any splitting is left to callers.
	 */
	private String usedtags; // 数据源已用标签
	private String sorce; // 来源

	public String getSorce() {
		return sorce;
	}

	public void setSorce(String sorce) {
		this.sorce = sorce;
	}

	public String getUsedtags() {
		return usedtags;
	}

	public void setUsedtags(String usedtags) {
		this.usedtags = usedtags;
	}

	public List<CommentCrawler> getCrawlers() {
		return crawlers;
	}

	public void setCrawlers(List<CommentCrawler> crawlers) {
		this.crawlers = crawlers;
	}

	public List<CommentSummar> getSummars() {
		return summars;
	}

	public void setSummars(List<CommentSummar> summars) {
		this.summars = summars;
	}

}
