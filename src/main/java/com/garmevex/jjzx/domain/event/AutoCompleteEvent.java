/*
 * Carries a picked item's location, code and name, assembled through EventBuilder so callers set
 * only the parts they have. The private constructor copies the builder's four values once.
 * needToPassKeyWord is not part of the builder: it starts false on every built event and can
 * change only through its setter. isFromHotelList defaults to true in both builder and event.
 */
package com.garmevex.jjzx.domain.event;

import com.amap.api.maps.model.LatLng;

/**
 *
 * @Description: 选择搜索列表项后，重新加载列表
 */

public class AutoCompleteEvent {

    private LatLng latlng;

    private String placeCode;

    private String placeName;

    private boolean isFromHotelList = true;

    private boolean needToPassKeyWord = false;  //是否需要将输入框中的关键词传递给下一个Fragment,默认为false

    /**
     * Copies the builder's values, so later builder calls do not change this event; the LatLng
     * reference itself is shared, not copied.
     */
    private AutoCompleteEvent(EventBuilder eventBuilder) {
        this.latlng = eventBuilder.latlng;
        this.placeCode = eventBuilder.placeCode;
        this.placeName = eventBuilder.placeName;
        this.isFromHotelList = eventBuilder.isFromHotelList;
    }

    public LatLng getLatlng() {
        return latlng;
    }

    public String getPlaceCode() {
        return placeCode;
    }

    public String getPlaceName() {
        return placeName;
    }

    public boolean isFromHotelList() {
        return isFromHotelList;
    }

    public boolean isNeedToPassKeyWord() {
        return needToPassKeyWord;
    }

    public void setNeedToPassKeyWord(boolean needToPassKeyWord) {
        this.needToPassKeyWord = needToPassKeyWord;
    }

    public static class EventBuilder {

        private LatLng latlng;

        private String placeCode;

        private String placeName;

        /**
         * Defaults to true, so a built event reports list origin unless isFromHotelList(false) is
         * called.
         */
        private boolean isFromHotelList = true;

        public EventBuilder latlng(LatLng latlng) {
            this.latlng = latlng;
            return this;
        }

        public EventBuilder placeCode(String placeCode) {
            this.placeCode = placeCode;
            return this;
        }

        public EventBuilder placeName(String placeName) {
            this.placeName = placeName;
            return this;
        }

        public EventBuilder isFromHotelList(boolean isFromHotelList) {
            this.isFromHotelList = isFromHotelList;
            return this;
        }

        public AutoCompleteEvent build() {
            return new AutoCompleteEvent(this);
        }
    }

}
