/*
 * Hosts the four health-record tabs in a ViewPager under a sliding tab strip. initViews sets the
 * layout and binds the pager and the strip, and onInitialize depends on both already being bound.
 * onInitialize then installs a FragmentPagerAdapter that creates one fragment per position,
 * attaches the strip, and jumps to the tab index passed as the history_type extra.
 * HealthDocumentActivity sends 0 to 3 in that extra.
 */
package com.belvalin.hs.healthcloudcp.patient.module.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;

public class HealthDetailActivity extends BaseActivity{

    private int historyType;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerTab;
    /**
     * Index order must match getItem's switch: basic info, medical history, clinic records,
     * hospital records. The array length also sets getCount, so a new tab needs both a title and a
     * case.
     */
    private String[] tabTitles = {"基本信息", "病史信息", "门诊记录", "住院记录"};

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("健康档案");

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount limits positions to 0 through 3, all of which the switch covers. Any
                // other position would return null.
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        fragment = new BasicInfoFragment();
                        break;
                    case 1:
                        fragment = new MedicalHistoryFragment();
                        break;
                    case 2:
                        fragment = new ClinicRecordFragment();
                        break;
                    case 3:
                        fragment = new HospitalRecordFragment();
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

        });

        pagerTab.setViewPager(viewPager);
        // A missing extra yields 0, which opens the basic info tab.
        historyType = getIntent().getIntExtra("history_type", 0);
        viewPager.setCurrentItem(historyType);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
            }

        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_health_detail);
        pagerTab = (PagerSlidingTabStrip) findViewById(R.id.pagertab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

}
