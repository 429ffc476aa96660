/*
 * Lets a click listener close the open menu through the list's smoothCloseMenu, the same animated
 * close used after a drag.
 */
package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

/**
 * 交给菜单点击监听的句柄，可用来收起菜单
 */
public class SwipeMenuBridge {

    private final SwipeMenuRecyclerView recyclerView;

    SwipeMenuBridge(SwipeMenuRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void closeMenu() {
        recyclerView.smoothCloseMenu();
    }
}
