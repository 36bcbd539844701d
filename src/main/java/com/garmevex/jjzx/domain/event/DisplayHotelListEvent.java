/*
 * Carries whether to sort by a point of interest, plus its name and coordinates, assembled through
 * EventBuilder and copied once in the private constructor. Lat and Lng are primitives, so a
 * coordinate never set on the builder arrives as 0.0 and cannot be told apart from a real zero.
 * sortByPOI is false unless set.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 热门地点(搜索)后,重新加载列表
 */

public class DisplayHotelListEvent {

    private boolean sortByPOI = false;

    private String poiName;

    private double Lat;

    private double Lng;

    private DisplayHotelListEvent(EventBuilder builder) {
        this.sortByPOI = builder.sortByPOI;
        this.poiName = builder.poiName;
        this.Lat = builder.Lat;
        this.Lng = builder.Lng;
    }

    public boolean isSortByPOI() {
        return sortByPOI;
    }

    public String getPoiName() {
        return poiName;
    }

    public double getLat() {
        return Lat;
    }

    public double getLng() {
        return Lng;
    }

    /**
     * Each setter returns the builder so calls chain, e.g. new
     * EventBuilder().sortByPOI(true).poiName(n).Lat(a).Lng(b).build().
     */
    public static class EventBuilder {

        private boolean sortByPOI = false;

        private String poiName;

        private double Lat;

        private double Lng;

        public EventBuilder sortByPOI(boolean sortByPOI) {
            this.sortByPOI = sortByPOI;
            return this;
        }

        public EventBuilder poiName(String poiName) {
            this.poiName = poiName;
            return this;
        }

        public EventBuilder Lat(double Lat) {
            this.Lat = Lat;
            return this;
        }

        public EventBuilder Lng(double Lng) {
            this.Lng = Lng;
            return this;
        }

        public DisplayHotelListEvent build() {
            return new DisplayHotelListEvent(this);
        }
    }

}
