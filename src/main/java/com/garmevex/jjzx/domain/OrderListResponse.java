/*
 * Order list response: result wraps the orders as an ArrayList of Order plus paging info entries.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderListResponse extends HttpResponse{
	public _OrderListResult result;
	public class _OrderListResult implements Serializable {
		private static final long serialVersionUID = 3365834538025539353L;
		public ArrayList<Order> ResvList;
		public List<_PageInfo> PageInfo;
	}

}
