/*
 * Reverse-geocodes the stored latitude and longitude on the background thread through
 * LocationUtils.poi2Address and publishes the resulting InnLocation on the default EventBus, while
 * the pre and post hooks do nothing.
 */
package com.selvavik.hotel.task;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;

import de.greenrobot.event.EventBus;

public class GeoTask extends BaseTask<InnLocation> {
    InnLocation loc;

    public GeoTask(InnLocation loc) {
        this.loc = loc;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected InnLocation doInBackground() {
        try {
            InnLocation res = LocationUtils.poi2Address(loc.getLatitude(), loc.getLongitude());
            // The address reaches subscribers only through this event; if the lookup throws,
            // nothing is posted.
            EventBus.getDefault().post(res);
        } catch (Exception ex) {
        }
        // onPostExecute always receives null because the result travels by event instead.
        return null;
    }


    @Override
    protected void onPostExecute(InnLocation res) {

    }
}
