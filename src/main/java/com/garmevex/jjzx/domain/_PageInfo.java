package com.garmevex.jjzx.domain;

import java.io.Serializable;

/**
 * Paging of a list answer: how many pages there are in all.
 */
public class _PageInfo implements Serializable {
	public int allPage;
}
