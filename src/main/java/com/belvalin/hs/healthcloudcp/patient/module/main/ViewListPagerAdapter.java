/*
 * Pages through a fixed list of prebuilt views: each page adds its view to the container and
 * returns that view as the page key, and destroying a page removes the same view.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewListPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list reads as zero pages.
		if (views == null) {
			return 0;
		}
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// Pages match by identity because instantiateItem returns the view itself as the key.
		return v == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

}
