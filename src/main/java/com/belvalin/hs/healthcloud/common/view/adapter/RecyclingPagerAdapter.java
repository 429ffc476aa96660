package com.belvalin.hs.healthcloud.common.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Reuses pages removed in destroyItem for later instantiateItem calls, in the way a list adapter
 * reuses convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter
{
    private final ViewRecycler recycler;

    public RecyclingPagerAdapter()
    {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler paramViewRecycler)
    {
        this.recycler = paramViewRecycler;
        // Calls the overridable getViewTypeCount during construction, when subclass fields are not
        // yet assigned.
        paramViewRecycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
        View localView = (View)paramObject;
        paramViewGroup.removeView(localView);
        int i = getItemViewType(paramInt);
        // A type of -1 marks a page that is never recycled.
        if (i != -1)
            this.recycler.addScrapView(localView, paramInt, i);
    }

    public int getItemViewType(int paramInt)
    {
        return 0;
    }

    public abstract View getView(int paramInt, View paramView, ViewGroup paramViewGroup);

    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
        int i = getItemViewType(paramInt);
        // getView gets null when no scrap view exists and must then create a fresh view.
        View localView1 = i != -1 ? this.recycler.getScrapView(paramInt, i) : null;
        View localView2 = getView(paramInt, localView1, paramViewGroup);
        paramViewGroup.addView(localView2);
        return localView2;
    }

    @Override
    public final boolean isViewFromObject(View paramView, Object paramObject)
    {
        // The page object is the view itself.
        return paramView == paramObject;
    }
}
