/*
 * Image record for a hotel: owning hotel id, image id, type, type code, size code and name.
 */
package com.garmevex.jjzx.domain;

public class HotelImage {

	public String p_unitid;
	public int p_id;
	public String p_type;
	public String p_type_code;
	public String p_size_code;
	public String p_name;
}
