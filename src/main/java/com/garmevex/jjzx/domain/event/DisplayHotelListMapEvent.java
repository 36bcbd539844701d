/*
 * Public mutable fields, with constructors that set different subsets: one marks a background
 * refresh, the others pass a dialog flag with a position and an optional place name. Fields a
 * constructor does not set stay false or null.
 */
package com.garmevex.jjzx.domain.event;

import com.amap.api.maps.model.LatLng;

/**
 *
 * @Description: 异步显示经纬度
 */

public class DisplayHotelListMapEvent {

    public boolean isBackendRefresh = false;

    public boolean showDialogFlag = false;

    public LatLng latlng = null;

    public String placeName = null;

    public DisplayHotelListMapEvent() {

    }

    public DisplayHotelListMapEvent(boolean isBackendRefresh) {
        this.isBackendRefresh = isBackendRefresh;
    }

    public DisplayHotelListMapEvent(boolean showDialogFlag, LatLng latlng) {
        this.showDialogFlag = showDialogFlag;
        this.latlng = latlng;
    }

    public DisplayHotelListMapEvent(boolean showDialogFlag, LatLng latlng, String placeName) {
        this.showDialogFlag = showDialogFlag;
        this.latlng = latlng;
        this.placeName = placeName;
    }

}
