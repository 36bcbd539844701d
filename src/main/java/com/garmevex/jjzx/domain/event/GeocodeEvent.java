/*
 * Wraps one BDLocation result from the Baidu location SDK in a public field.
 */
package com.garmevex.jjzx.domain.event;

import com.baidu.location.BDLocation;

/**
 *
 * @Description: 调用百度地图定位后方法
 */

public class GeocodeEvent {

    public GeocodeEvent(BDLocation location) {
        this.location = location;
    }

    public BDLocation location;

}
