/*
 * Places children in rows from left to right, wrapping when the next child would pass the
 * available width, with 10dp gaps between children and between rows. onMeasure runs the wrapping
 * to find the widest row and the summed row heights. onLayout repeats the same break rule with the
 * measured sizes to position each child, so the two loops must keep matching tests. Gone children
 * are skipped, and margins count as part of each child's size, which is why only
 * MarginLayoutParams are accepted.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.util.ViewUtils;

/**
 * 自动换行布局：子 View 从左到右排列，一行放不下时换到下一行（搜索历史标签）
 */
public class AutoLineBreakLayout extends ViewGroup {

    private final int horizontalSpacing = ViewUtils.dpToPx(10);
    private final int verticalSpacing = ViewUtils.dpToPx(10);

    public AutoLineBreakLayout(Context context) {
        this(context, null);
    }

    public AutoLineBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width nothing ever wraps, and all children share one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's spec minus horizontal padding. The used
            // height is 0 because every row starts fresh.
            measureChildWithMargins(child, widthMeasureSpec, getPaddingLeft() + getPaddingRight(), heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child always opens the first row, even if it is wider than maxWidth, so no
            // empty row appears. With maxWidth 300px, 10px spacing and children of 140px and
            // 140px: 140+10+140 = 290 fits, and a third child of 20px gives 300+20 > 300 and
            // wraps.
            if (!first && lineWidth + horizontalSpacing + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (first ? 0 : horizontalSpacing) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            first = false;
        }
        // The last row never reaches the wrap branch, so it is counted here. With no visible
        // children, only the padding is measured.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        // resolveSize keeps the wanted size under AT_MOST up to the limit and uses the given size
        // under EXACTLY.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right edge in the layout's own coordinates, not the parent's.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x already includes the left padding and maxRight excludes the right padding, so this
            // is the same test as lineWidth + spacing + childWidth > maxWidth in onMeasure.
            if (!first && x + horizontalSpacing + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            } else if (!first) {
                x += horizontalSpacing;
            }
            // The child's box starts after its left and top margins. Its right margin is covered
            // by childWidth being added to x.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            first = false;
        }
    }

    /**
     * Inflated, default and converted params are all MarginLayoutParams, so the casts in onMeasure
     * and onLayout hold.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
