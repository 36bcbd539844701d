/*
 * Request data that identifies the order to delete by its reservation id and mobile number.
 */
package com.garmevex.jjzx.domain;

public class DeleteOrder {
	public String resvId; 
	public String mobile;
}
