package com.garmevex.jjzx.util;

import cn.salesuite.saf.eventbus.EventBus;

/**
 * The program's one event bus.
 */
public class EventBusManager {
	public static EventBus getInstance() {
		return EventBus.getDefault();
	}
}
