/*
 * Room status response whose result is a list of Room entries.
 */
package com.garmevex.jjzx.domain;

import java.util.List;

public class RoomStatusResponse extends HttpResponse{
	public List<Room> result;
}
