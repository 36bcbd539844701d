/*
 * Adds a hotel to favorites via InmallProtocol.addFav and yields the server's BaseModel reply.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.InmallProtocol;

public class AddFavHotelTask extends InnmallTask<BaseModel>{
	Hotel hotel;
	public AddFavHotelTask(Context context,String showWords,Hotel hotel) {
		super(context,showWords);
		this.hotel = hotel;
	}

	@Override
	protected BaseModel onTaskLoading() throws Exception {
		// The hotel's id is read when loading runs, not at construction, so hotel must be non-null
		// by then.
		return InmallProtocol.addFav(hotel.getHid());
	}
}
