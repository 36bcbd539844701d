package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 列表数据已经加载完毕，需要通知adapter更新
 */

public class LoadMoreEndEvent {

}
