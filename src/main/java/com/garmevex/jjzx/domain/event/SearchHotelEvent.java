/*
 * Carries a status code, position, place code and name, built through EventBuilder and copied once
 * in the private constructor. needToPassKeyWord is outside the builder, so every built event
 * starts with it false until setNeedToPassKeyWord is called. status is 0 unless the builder sets
 * it.
 */
package com.garmevex.jjzx.domain.event;

import com.amap.api.maps.model.LatLng;

/**
 *
 * @Description: 地图显示后,重新加载搜索列表
 */

public class SearchHotelEvent {

    /**
     * An int code for receivers; no values are defined or checked here.
     */
    private int status = 0;

    private LatLng latlng;

    private String placeCode;

    private String placeName;

    private boolean needToPassKeyWord = false;  //是否需要将输入框中的关键词传递给下一个Fragment,默认为false

    private SearchHotelEvent(EventBuilder eventBuilder) {
        this.status = eventBuilder.status;
        this.latlng = eventBuilder.latlng;
        this.placeCode = eventBuilder.placeCode;
        this.placeName = eventBuilder.placeName;
    }

    public int getStatus() {
        return status;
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

    public boolean isNeedToPassKeyWord() {
        return needToPassKeyWord;
    }

    /**
     * The only field that can change after build(); set it before the event is handed on, since
     * receivers read it through isNeedToPassKeyWord.
     */
    public void setNeedToPassKeyWord(boolean needToPassKeyWord) {
        this.needToPassKeyWord = needToPassKeyWord;
    }

    public static class EventBuilder {

        private int status = 0;

        private LatLng latlng;

        private String placeCode;

        private String placeName;

        public EventBuilder status(int status) {
            this.status = status;
            return this;
        }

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

        public SearchHotelEvent build() {
            return new SearchHotelEvent(this);
        }
    }

}
