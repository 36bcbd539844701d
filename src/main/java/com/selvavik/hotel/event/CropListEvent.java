/*
 * Holds a StarHotelCropList and a refreshHoteldetail flag, both public and left unset by the
 * constructor.
 */
package com.selvavik.hotel.event;

import com.selvavik.hotel.model.StarHotelCropList;

public class CropListEvent {



    public boolean refreshHoteldetail;

    public StarHotelCropList croplist;

    public CropListEvent() {
    }
}
