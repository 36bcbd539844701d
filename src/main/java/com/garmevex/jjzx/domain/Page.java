/*
 * Paging block of a response: current page, previous and next flags, page size, item count and
 * total pages.
 */
package com.garmevex.jjzx.domain;

import java.io.Serializable;

public class Page implements Serializable {
	private static final long serialVersionUID = 3711514977568416935L;
	
	public int currPage;
	public boolean hasNext;
	public boolean hasPre;
	public int pageSize;
	public int count;
	public int totalPage;
}
