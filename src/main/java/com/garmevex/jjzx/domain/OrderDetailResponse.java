/*
 * Order detail response whose result is one OrderDetail.
 */
package com.garmevex.jjzx.domain;

public class OrderDetailResponse extends HttpResponse {
	private static final long serialVersionUID = -3755359220284054260L;
	public OrderDetail result;
}
