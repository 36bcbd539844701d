/*
 * Names which menu screen to show, with either a Bundle of arguments or a state-loss flag; no
 * constructor sets both. bundle stays null and isAllowingStateLoss stays false unless the matching
 * constructor sets them.
 */
package com.garmevex.jjzx.domain.event;

import android.os.Bundle;

import com.garmevex.jjzx.menu.MenuManager;

/**
 *
 * @Description: 展示列表界面
 */

public class DisplayMenuFragmentEvent {

    public MenuManager.MenuType menuType;

    public Bundle bundle;

    public boolean isAllowingStateLoss = false;

    public DisplayMenuFragmentEvent(MenuManager.MenuType menuType) {
        this.menuType = menuType;
    }

    public DisplayMenuFragmentEvent(MenuManager.MenuType menuType, Bundle bundle) {
        this.menuType = menuType;
        this.bundle = bundle;
    }

    /**
     *
     * @param menuType 展示fragment的类型
     * @param isAllowingStateLoss 是否使用FragmentManager的commitAllowingStateLoss()方法提交
     */
    public DisplayMenuFragmentEvent(MenuManager.MenuType menuType, boolean isAllowingStateLoss) {
        this.menuType = menuType;
        this.isAllowingStateLoss = isAllowingStateLoss;
    }

}
