/*
 * adapterPosition is the swiped row's position; menuPosition counts the open menu's items in the
 * order they were added.
 */
package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

/**
 * 侧滑菜单项点击。direction 为 SwipeMenuRecyclerView.LEFT_DIRECTION 或 RIGHT_DIRECTION。
 */
public interface OnSwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, int menuPosition, int direction);
}
