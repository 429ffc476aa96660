/*
 * Keeps detached pager views in one position-keyed SparseArray per view type. setViewTypeCount
 * must run first to build the arrays; addScrapView stores a view under its position, and
 * getScrapView hands one back and removes it, preferring the view stored for the same position.
 */
package com.belvalin.hs.healthcloud.common.view.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

@TargetApi(14)
public class ViewRecycler
{
    private View[] activeViews = new View[0];
    private int viewTypeCount;
    private SparseArray<View> singleScrap;
    private SparseArray<View>[] scrapViews;
    private int[] viewTypes = new int[0];

    /**
     * Returns the scrap view stored for the given position, or the last scrap view if none matches.
     */
    static View retrieveScrap(SparseArray<View> scrap, int position)
    {
        int size = scrap.size();
        if (size > 0)
        {
            // On a miss the loop runs past the end and takes the entry with the largest key. With
            // keys 2 and 5, position 5 returns the view at 5, and position 7 also returns the view
            // at 5. An empty array returns null.
            for (int index = 0;; index++)
            {
                if (index >= size)
                {
                    int last = size - 1;
                    View lastView = scrap.valueAt(last);
                    scrap.remove(scrap.keyAt(last));
                    return lastView;
                }
                int key = scrap.keyAt(index);
                View view = scrap.get(key);
                if (key == position)
                {
                    scrap.remove(key);
                    return view;
                }
            }
        }
        return null;
    }

    View getScrapView(int position, int viewType)
    {
        // With a single type the viewType argument is ignored; otherwise an out-of-range type
        // yields null.
        if (this.viewTypeCount == 1)
            return retrieveScrap(this.singleScrap, position);
        else if ((viewType >= 0) && (viewType < this.scrapViews.length))
            return retrieveScrap(this.scrapViews[viewType], position);
        return null;
    }

    public void setViewTypeCount(int viewTypeCount)
    {
        if (viewTypeCount < 1)
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        SparseArray scraps[] = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++)
            scraps[i] = new SparseArray();
        this.viewTypeCount = viewTypeCount;
        // singleScrap aliases the first array, so with one type both paths share a single pool.
        this.singleScrap = scraps[0];
        this.scrapViews = scraps;
    }

    @TargetApi(14)
    void addScrapView(View view, int position, int viewType) {
        if (this.viewTypeCount == 1)
            this.singleScrap.put(position, view);
        else
            scrapViews[viewType].put(position, view);
        if (android.os.Build.VERSION.SDK_INT >= 14)
            view.setAccessibilityDelegate(null);
    }
}
