/*
 * Turns a location's coordinates into an address without a dialog. The address is delivered as a
 * PoiToAddressEvent on the default EventBus, and the task result is always null.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;

import de.greenrobot.event.EventBus;

public class PoiToAddressTask extends InnmallTask<Void> {

	InnLocation location;
	public PoiToAddressTask(Context context, InnLocation location) {
		super(context,false);
		this.location = location;
	}

	@Override
	protected Void onTaskLoading() throws Exception {
		// If the lookup returns null, setType throws, mException keeps the error and no event is
		// posted.
		InnLocation loc = LocationUtils.poi2Address(location.getLatitude(), location.getLongitude());
		PoiToAddressEvent event = new PoiToAddressEvent();
        loc.setType(location.getType());
		event.location = loc;
		EventBus.getDefault().post(event);
		return null;
	}
	
    
     public static class PoiToAddressEvent{
    	 public InnLocation location;
     }
}
