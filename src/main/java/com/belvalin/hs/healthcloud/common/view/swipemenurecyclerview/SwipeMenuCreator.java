/*
 * getMenus calls this once per viewType and caches both menus for every row of that type.
 */
package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

/**
 * 为每种 viewType 的条目创建左右两侧的侧滑菜单
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
