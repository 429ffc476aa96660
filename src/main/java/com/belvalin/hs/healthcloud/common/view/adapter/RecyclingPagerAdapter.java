/*
 * ViewPager pages are built through getView, which receives a recycled view of the same type when
 * one exists. destroyItem hands removed pages to a ViewRecycler, and instantiateItem asks that
 * recycler for a scrap view before calling getView, so pages reuse detached views.
 */
package com.belvalin.hs.healthcloud.common.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter
{
    private final ViewRecycler recycler;

    public RecyclingPagerAdapter()
    {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler recycler)
    {
        this.recycler = recycler;
        // getViewTypeCount runs during construction, before subclass fields are assigned, so its
        // result cannot depend on them.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object)
    {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        // A view type of -1 keeps the view out of the scrap pool, and instantiateItem then passes
        // a null convertView.
        if (viewType != -1)
            this.recycler.addScrapView(view, position, viewType);
    }

    public int getItemViewType(int position)
    {
        return 0;
    }

    public abstract View getView(int position, View convertView, ViewGroup container);

    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        int viewType = getItemViewType(position);
        View scrapView = viewType != -1 ? this.recycler.getScrapView(position, viewType) : null;
        View view = getView(position, scrapView, container);
        container.addView(view);
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }
}
