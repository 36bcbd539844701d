/*
 * Two flags tell the receiver the origin and whether to refresh. Only the one-argument constructor
 * turns refresh on, so new ClearAutoCompleteEvent() never asks for one.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: AutoCompleteEditText获取到焦点后，清除之前的搜索记录
 */

public class ClearAutoCompleteEvent {

    public boolean isFromHotelList = true;  //默认从列表显示

    public boolean isNeedRefresh = false;   //默认不更新列表


    public ClearAutoCompleteEvent(){

    }

    /**
     *
     * @param isFromHotelList 是否为列表项
     */
    public ClearAutoCompleteEvent(boolean isFromHotelList) {
        this.isFromHotelList = isFromHotelList;
        isNeedRefresh = true;   //使用此构造器时，更新列表
    }

}
