/*
 * Has no fields, so any instance is interchangeable with another.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 显示查询界面
 */

public class ShowSearchLayoutEvent {

    public ShowSearchLayoutEvent() {

    }

}
