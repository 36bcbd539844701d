/*
 * Holds one page of billing rows with its paging values as text. setBillings copies the incoming
 * list into a new ArrayList, so later changes to the caller's list don't reach this model.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of /user/union/balancelist. The paging values are kept as the server's text.
 */
public class BillingListModel extends BaseModel {
	private ArrayList<Billing> billings;
	private String pageCount;
	private String pageSize;
	private String totalCount;

	public ArrayList<Billing> getBillings() {
		return billings;
	}

	/**
	 * A null argument leaves billings null, and getBillings returns the stored list itself, not a
	 * copy.
	 */
	public void setBillings(List<Billing> billings) {
		this.billings = billings == null ? null : new ArrayList<Billing>(billings);
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
}
