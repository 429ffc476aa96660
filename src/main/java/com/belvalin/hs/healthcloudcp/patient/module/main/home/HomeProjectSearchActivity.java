/*
 * Hosts the search screen: a title bar with a back button and a search box above a ViewPager of
 * three tabs (all, health, service) linked to a TabLayout. The starting keyword comes from the
 * "KW" intent extra and is handed to each tab fragment when it is created. Pressing enter with
 * non-blank text updates the pager adapter's keyword, posts a SearchKeyEvent on EventBus for the
 * fragments already alive, and saves the text to search history. The activity is also the
 * OnIndexSelectedListener that lets AllSearchFragment's "more" links switch pages.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.SearchConfig;
import com.belvalin.hs.healthcloudcp.patient.module.search.SearchHistoryManager;

/**
 * 搜索
 */

public class HomeProjectSearchActivity extends BaseActivity implements OnIndexSelectedListener {
    /**
     * Stays empty when the intent carries no "KW" extra.
     */
    private String keyword = "";
    private ViewPager pager;

    @Override
    protected boolean useTitleBar() {
        return false;
    }

    @Override
    protected void initStatusBarView() {
        super.initStatusBarView();
        statusBarView.setBackgroundResource(R.color.tc5);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_home_search);
        // On notched screens the custom title bar is padded down by the status bar height so the
        // status bar does not cover it.
        if (DeviceUtils2.hasNotch(HomeProjectSearchActivity.this)) {
            View layoutTitle = findViewById(R.id.layout_title_search_home);
            layoutTitle.setPadding(0, DeviceUtils2.getStatusBarHeight(), 0, 0);
        }
        Intent intent = getIntent();
        if (intent.hasExtra("KW")) {
            keyword = intent.getStringExtra("KW");
        }
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        final EditText et_search = (EditText) findViewById(R.id.title_edit);
        pager = (ViewPager) findViewById(R.id.vp_home_search);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_home_search);
        SearchConfig searchConfig = new SearchConfig("search_health_service_project");
        final SearchHistoryManager searchHistoryManager = new SearchHistoryManager(this, searchConfig);
        // The keyword is fixed into the tab fragments when they are created. Later searches reach
        // them as SearchKeyEvent instead of rebuilding the pager; tabs created later take the latest.
        final SearchPagerAdapter pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), keyword);
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        et_search.setText(new StringBuffer(keyword+""));
        // Puts the cursor after the prefilled keyword.
        et_search.setSelection(et_search.getText().toString().length());

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of enter starts a search, so a single press does not search a
                // second time on key-up.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is trimmed; blank input only shows a toast and neither posts an
                    // event nor writes history.
                    String s = et_search.getText().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        pagerAdapter.keyword = s;
                        EventBus.getDefault().post(new SearchKeyEvent(s));
                        searchHistoryManager.addHistory(s);
                    } else {
                        ViewUtils.showToast((Context) HomeProjectSearchActivity.this, "请输入搜索内容！");
                    }
                }
                // Returning false leaves the key event to the EditText's normal handling.
                return false;
            }
        });
        ViewUtils.hideSoftInput(this);
    }

    @Override
    protected void onInitialize(Bundle args) {

    }

    /**
     * Static, so it holds no reference to the activity. FragmentPagerAdapter calls getItem only
     * when the FragmentManager has no fragment for that position yet, so keyword reaches newly
     * created fragments only.
     */
    private static class SearchPagerAdapter extends FragmentPagerAdapter {
        private String keyword;

        SearchPagerAdapter(FragmentManager fm, String keyword) {
            super(fm);
            this.keyword = keyword;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return AllSearchFragment.newInstance(R.layout.fragment_all_search, keyword);
                case 1:
                    return HealthSearchFragment.newInstance(R.layout.fragment_home_health_search, keyword);
                case 2:
                    return ServiceSearchFragment.newInstance(R.layout.fragment_home_service_search, keyword);
                default:
                    // getCount is 3, so the pager requests only positions 0 to 2; the default
                    // branch mirrors position 0.
                    return AllSearchFragment.newInstance(R.layout.fragment_all_search, keyword);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "全部";
                case 1:
                    return "健康";
                case 2:
                    return "服务";
                default:
                    return "全部";
            }
        }
    }

    @Override
    public void onIndexSelected(int position) {
        // Called with 1 or 2 by the "more" links in AllSearchFragment, which match the tab order
        // of the pager adapter.
        pager.setCurrentItem(position);
    }
}
