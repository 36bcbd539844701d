package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 隐藏酒店详情页面
 */

public class RemoveHotelDetailFragmentEvent {

}
