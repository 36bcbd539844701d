/*
 * A single public flag is the only data: it is true from the no-argument constructor, and the
 * other constructor can pass false to refresh without a dialog.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 更新酒店详情事件
 */

public class UpdateHotelDetailEvent {

    public boolean showDialog = true;   //默认显示加载对话框

    public UpdateHotelDetailEvent(){

    }

    /**
     * @param showDialog 是否显示加载对话框
     */

    public UpdateHotelDetailEvent(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
