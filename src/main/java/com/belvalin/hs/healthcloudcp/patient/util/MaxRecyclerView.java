/*
 * RecyclerView meant to sit inside another scrolling parent. It turns off nested scrolling and
 * measures with a very large height limit, so all of its items are laid out at once.
 */
package com.belvalin.hs.healthcloudcp.patient.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 嵌在列表行里的 RecyclerView：不自己滚动，高度撑开到显示全部行。
 * 布局里没指定 LayoutManager 时按竖直列表排列。
 */
public class MaxRecyclerView extends RecyclerView {

    public MaxRecyclerView(Context context) {
        this(context, null);
    }

    public MaxRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Checked because the superclass constructor can already set a layoutManager from the XML
        // attributes, and replacing it would discard that choice.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // 足够大的高度上限让 LayoutManager 排出全部行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expandSpec);
    }
}
