/*
 * GridView for use inside a scrolling row. onMeasure replaces the height spec with a large AT_MOST
 * limit, so every row of cells is measured and the grid grows as tall as its content.
 */
package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度撑开到显示全部格子，用在列表的行里。
 */
public class MgirdView extends GridView {

    public MgirdView(Context context) {
        super(context);
    }

    public MgirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MgirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 给出足够大的高度上限，GridView 就按全部行的高度测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
