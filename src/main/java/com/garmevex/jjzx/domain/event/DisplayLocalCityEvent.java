package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 重新显示当前城市
 */

public class DisplayLocalCityEvent {

}
