/*
 * A ViewPager whose swipe paging can be turned off. While mNoScroll is true, both touch hooks
 * return false without calling ViewPager, so touches stay with its children and parents;
 * setNoScroll(false) restores swiping.
 */
package com.belvalin.hs.healthcloud.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts true, so swipes are ignored until setNoScroll(false) is called.
     */
    boolean mNoScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mNoScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mNoScroll) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    public void setNoScroll(boolean noScroll) {
        this.mNoScroll = noScroll;
    }
}
