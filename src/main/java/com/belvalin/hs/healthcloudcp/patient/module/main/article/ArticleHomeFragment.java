/*
 * Does the same work as the article activity but as a fragment. It inflates the tab layout, binds
 * the pager and tab strip in initView, then loads the article categories in initData and fills the
 * pager with one ArticleListFragment per category. Its pager adapter uses the child fragment
 * manager, so the list pages belong to this fragment rather than to the host activity. A missing
 * or empty result shows the empty state, and a retry sends the request again.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ArticleApi;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleTab;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleTabListResponse;

import java.util.List;

public class ArticleHomeFragment extends BaseFragment {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Page i is a list fragment for tabs.get(i), titled with that category's name; the count and
     * the titles read the same list.
     */
    public class HomeTabAdapter extends FragmentPagerAdapter {

        private final List<ArticleTab> tabs;

        public HomeTabAdapter(FragmentManager fm, List<ArticleTab> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            return ArticleListFragment.newInstance(R.layout.fragment_article_list, tabs.get(position));
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).cat_name;
        }
    }

    /**
     * Does nothing for a null or empty list, so the pager keeps no adapter. The strip is linked
     * only after the adapter is set.
     */
    private void showTabs(List<ArticleTab> tabs) {
        if (tabs != null && tabs.size() > 0) {
            viewPager.setAdapter(new HomeTabAdapter(getChildFragmentManager(), tabs));
            tabStrip.setViewPager(viewPager);
        }
    }

    private void loadTabs() {
        new ArticleApi().getArticleCategories(new ViewCallback<ArticleTabListResponse>(this) {
            @Override
            public void onSuccess(ArticleTabListResponse rsp) {
                super.onSuccess(rsp);
                if (rsp == null || rsp.isListEmpty()) {
                    showEmptyState(true);
                } else {
                    showTabs(rsp.getList());
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // Retrying sends the whole category request again through a new callback.
                loadTabs();
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so this call does not apply the root's layout
        // parameters from the XML.
        return inflater.inflate(R.layout.fragment_article_home, null);
    }

    @Override
    protected void initView() {
        // These lookups run after createView, which provides the view they search.
        viewPager = (ViewPager) findViewById2(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById2(R.id.tabs);
        tabStrip.setTabTextSize(16);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadTabs();
    }
}
