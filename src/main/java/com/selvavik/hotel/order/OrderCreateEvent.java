/*
 * Event reporting whether an order was created, and for which hotel id.
 */
package com.selvavik.hotel.order;

public class OrderCreateEvent {
    public boolean success;
    public String hotelid;
}
