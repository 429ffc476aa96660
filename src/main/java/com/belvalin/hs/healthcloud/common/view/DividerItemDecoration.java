/*
 * Reserves a gap for a divider next to each eligible RecyclerView child and paints a drawable into
 * it. hasDivider decides per child, and both getItemOffsets, which sets the gap, and onDraw, which
 * paints it, call it, so space and drawing stay in step. For a
 * BaseRecyclerView.HeaderFooterAdapter, header rows and the row above the footer follow the two
 * flags.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线。orientation 为 0 时是横向列表（竖线画在条目右侧），否则是纵向列表（横线画在条目下方）。
 * 没有分割线资源（0）时不占空间也不绘制。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mOrientation;
    private int mDividerHeight;
    /**
     * Headers get dividers unless disabled; the row above a footer gets none unless enabled.
     */
    private boolean mHeaderDividersEnabled = true;
    private boolean mFooterDividersEnabled = false;

    public DividerItemDecoration(Context context, int orientation, int dividerDrawableRes, int dividerHeight) {
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        if (dividerDrawableRes != 0) {
            mDivider = context.getResources().getDrawable(dividerDrawableRes);
        }
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        mHeaderDividersEnabled = enabled;
    }

    public void setFooterDividersEnabled(boolean enabled) {
        mFooterDividersEnabled = enabled;
    }

    /**
     * The divider under a BaseRecyclerView header and the one above its footer follow their
     * flags; the last slot gets none.
     */
    private boolean hasDivider(RecyclerView parent, View child) {
        // A zero or negative height turns dividers off entirely, even when a drawable is present.
        if (mDivider == null || mDividerHeight <= 0) {
            return false;
        }
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // NO_POSITION means the adapter position of the view is not known, for example for a view
        // that has been removed.
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        int count = adapter.getItemCount();
        if (adapter instanceof BaseRecyclerView.HeaderFooterAdapter) {
            BaseRecyclerView.HeaderFooterAdapter wrapper = (BaseRecyclerView.HeaderFooterAdapter) adapter;
            if (position < wrapper.getHeaderCount()) {
                return mHeaderDividersEnabled;
            }
            if (wrapper.getFooterCount() > 0) {
                // No divider under the footer; the one above it follows the footer flag.
                return position < count - 2 || (position == count - 2 && mFooterDividersEnabled);
            }
        }
        // Without a footer, only the last row lacks a divider: with 3 rows, positions 0 and 1 get
        // one.
        return position < count - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == 0) {
            outRect.set(0, 0, mDividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A zero height is already excluded by hasDivider, so only the drawable needs checking
        // here.
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == 0) {
                // The divider sits past the child's margin and follows its current translation, so
                // it moves with item animations.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, child.getTop(), left + mDividerHeight, child.getBottom());
            } else {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(child.getLeft(), top, child.getRight(), top + mDividerHeight);
            }
            mDivider.draw(c);
        }
    }
}
