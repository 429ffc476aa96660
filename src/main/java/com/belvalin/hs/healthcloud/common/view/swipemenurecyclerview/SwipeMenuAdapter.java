/*
 * Makes RecyclerView's view holder factory final and splits it in two: createItemView builds the
 * row view, then the subclass's onCreateViewHolder wraps exactly that view for the same viewType.
 */
package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑列表的 Adapter：子类分别提供条目内容 View 和用它创建的 ViewHolder。
 * 菜单由 SwipeMenuRecyclerView 在条目滑开时画出，任何 Adapter 都可用于侧滑列表。
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(createItemView(parent, viewType), viewType);
    }

    public abstract View createItemView(ViewGroup parent, int viewType);

    public abstract VH onCreateViewHolder(View realContentView, int viewType);
}
