/*
 * Carries a sort choice as an int code, a pull-down flag and an optional point of interest with
 * coordinates, copied once from EventBuilder. Its constructor is public, so new
 * HotelSortEvent(builder) works as well as build(). flg is 0 and isPullDown false when not set,
 * and unset Lat and Lng arrive as 0.0.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 获取酒店列表后,根据排序条件进行排序
 */

public class HotelSortEvent {

    /**
     * The receiver decides what each code means; nothing here checks its range.
     */
    private int flg = 0;

    private boolean isPullDown = false;

    private String poiName;

    private double Lat;

    private double Lng;

    public HotelSortEvent(EventBuilder builder) {
        this.flg = builder.flg;
        this.isPullDown = builder.isPullDown;
        this.poiName = builder.poiName;
        this.Lat = builder.Lat;
        this.Lng = builder.Lng;
    }

    public int getFlg() {
        return flg;
    }

    public boolean isPullDown() {
        return isPullDown;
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

    public static class EventBuilder {

        private int flg = 0;

        private boolean isPullDown = false;

        private String poiName;

        private double Lat;

        private double Lng;

        public EventBuilder flg(int flg) {
            this.flg = flg;
            return this;
        }

        public EventBuilder isPullDown(boolean isPullDown) {
            this.isPullDown = isPullDown;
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

        public HotelSortEvent build() {
            return new HotelSortEvent(this);
        }
    }

}
