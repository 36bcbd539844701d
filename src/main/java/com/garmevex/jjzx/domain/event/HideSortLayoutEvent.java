/*
 * Carries no data; its type alone is the signal.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 隐藏排序页面事件
 */

public class HideSortLayoutEvent {

    public HideSortLayoutEvent() {

    }

}
