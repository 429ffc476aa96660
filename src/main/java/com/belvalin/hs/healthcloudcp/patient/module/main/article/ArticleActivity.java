/*
 * Shows the article categories as swipeable pages under a tab strip, with each page an
 * ArticleListFragment for one category. initViews binds the pager and the tab strip first, then
 * onInitialize requests the categories. When they arrive, showTabs installs an adapter and links
 * the strip to the pager, so the strip is attached only after the pager has an adapter. A missing
 * or empty result shows the empty state instead, and a retry sends the request again.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ArticleApi;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleTab;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleTabListResponse;

import java.util.List;

public class ArticleActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Builds one list fragment per category, in list order, each using the article list layout.
     * The page count and titles read the same list, so position i means tabs.get(i) everywhere.
     */
    public class ArticleTabAdapter extends FragmentPagerAdapter {

        private final List<ArticleTab> tabs;

        public ArticleTabAdapter(FragmentManager fm, List<ArticleTab> tabs) {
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
     * A null or empty list leaves the pager without an adapter and the strip unlinked; the caller
     * already sends empty results to the empty state.
     */
    private void showTabs(List<ArticleTab> tabs) {
        if (tabs != null && tabs.size() > 0) {
            viewPager.setAdapter(new ArticleTabAdapter(getSupportFragmentManager(), tabs));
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
                // Retrying sends the whole category request again through a new callback.
                super.onRetry();
                loadTabs();
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        loadTabs();
    }

    @Override
    protected void initViews() {
        // The content view must be set before the lookups below can find the pager and strip; the
        // tab text size and the title are fixed here.
        setContentView(R.layout.fragment_article_home);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTabTextSize(16);
        titleBar.setTitle("健康知识");
    }
}
