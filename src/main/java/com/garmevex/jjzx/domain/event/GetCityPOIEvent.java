/*
 * Holds one city id string, set by the only constructor and left public.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 获取城市热门地点、品牌形式
 */

public class GetCityPOIEvent {

    public GetCityPOIEvent(String cityId) {
        this.cityId = cityId;
    }

    /**
     * 已改变城市id
     */
    public String cityId;

}
