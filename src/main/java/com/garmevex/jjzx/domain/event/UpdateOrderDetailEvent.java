/*
 * Has no fields; the type alone carries the meaning.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 更新订单事件
 */

public class UpdateOrderDetailEvent {

    public UpdateOrderDetailEvent(){

    }

}
