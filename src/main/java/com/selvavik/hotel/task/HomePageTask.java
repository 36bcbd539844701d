/*
 * Loads the home page notice through InmallProtocol.homePage for the device location given at
 * construction and returns the MainNotice as the task result.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.protocol.InmallProtocol;

public class HomePageTask extends InnmallTask<MainNotice> {
    InnLocation loc;

    public HomePageTask(Context context, InnLocation loc) {
        super(context);
        this.loc = loc;
    }

    @Override
    protected MainNotice onTaskLoading() throws Exception {
        // A null location sends latitude 0 and longitude 0 in place of coordinates.
        MainNotice result = InmallProtocol.homePage(loc != null ? loc.getLatitude() : 0d, (loc != null ? loc.getLongitude() : 0d));
        return result;
    }
}
