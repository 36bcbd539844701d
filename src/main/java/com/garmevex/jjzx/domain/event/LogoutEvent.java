/*
 * Carries one public flag, firstExit, which starts true for every new event.
 */
package com.garmevex.jjzx.domain.event;

/**
 *
 * @Description: 退出登录操作
 */

public class LogoutEvent {

    public boolean firstExit = true;

}
