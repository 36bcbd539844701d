/*
 * Carries one flag, false unless the one-argument constructor sets it.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 查询页面设置关键词后的清空事件
 */

public class SearchLayoutEvent {

    public boolean flag = false;

    public SearchLayoutEvent(){

    }

    public SearchLayoutEvent(boolean flag) {
        this.flag = flag;
    }

}
