/*
 * Carries the MenuManager to act on; the constructor stores the reference as given, without
 * copying.
 */
package com.garmevex.jjzx.domain.event;

import com.garmevex.jjzx.menu.MenuManager;

/**
 *
 * @Description: 删除Fragment
 */

public class RemoveFragmentEvent {

    public RemoveFragmentEvent(MenuManager menuManager){
        this.menuManager = menuManager;
    }

    public MenuManager menuManager;

}
