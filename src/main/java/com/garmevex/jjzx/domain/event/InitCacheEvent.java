package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 初始化缓存事件
 */

public class InitCacheEvent {

}
