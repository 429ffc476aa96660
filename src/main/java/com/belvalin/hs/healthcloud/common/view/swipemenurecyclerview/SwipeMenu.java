/*
 * Holds one side's items in the order added and sums their widths; the list uses that sum to clamp
 * the drag, to choose open or closed at half of it, and to place the items.
 */
package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一侧的菜单，按添加顺序从外向内排列
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    /**
     * Sum of the item widths in pixels.
     */
    int getWidth() {
        int width = 0;
        for (SwipeMenuItem item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
