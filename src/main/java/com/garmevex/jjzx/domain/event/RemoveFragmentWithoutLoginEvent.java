package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 删除Fragment
 */

public class RemoveFragmentWithoutLoginEvent {

}
