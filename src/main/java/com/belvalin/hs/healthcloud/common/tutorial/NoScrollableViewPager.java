/*
 * Extends ViewPager so that swiping can be switched off with setNoScroll. Touches are refused only
 * while noScroll is set and the last scroll state passed to setPagerScrollState is 0, so a scroll
 * already under way still receives touches. The owner must forward scroll state changes, as
 * TutorialActivity2 does from its page change listener. Calls to setCurrentItem still change the
 * page while swiping is off.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制滑动的viewpager
 */
public class NoScrollableViewPager extends ViewPager {

    /**
     * viewpager是否可以滑动
     */
    private boolean noScroll = false;

    private int pagerScrollState = 0;

    public NoScrollableViewPager(Context context) {
        super(context);
    }

    public NoScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent passes the gesture on to other views instead of
        // the pager.
        if (noScroll && pagerScrollState == 0) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll && pagerScrollState == 0) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setPagerScrollState(int pagerScrollState) {
        this.pagerScrollState = pagerScrollState;
    }

    public boolean getNoScroll() {
        return this.noScroll;
    }
}
