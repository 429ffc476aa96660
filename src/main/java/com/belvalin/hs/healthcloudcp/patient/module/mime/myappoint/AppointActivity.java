/*
 * Shows one appointment type's records as tabs in a ViewPager, with one MyAppointFragment per
 * status label. The type code and title come from the "type" and "title" intent extras.
 * appointTypes maps each of four type codes to a label array, and that array's length fixes the
 * tab count. setupPager rebuilds the adapter on initialize, on a new intent and on every resume,
 * then reselects the last tab recorded by onPageSelected.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.view.PagerSlidingTabStrip;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;

import java.util.HashMap;
import java.util.Map;

public class AppointActivity extends BaseActivity {

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    private String title;


    private String[] vaccineStatusLabels = {"已预约", "已接种", "已取消", "已爽约"};

    private String[] checkStatusLabels = {"已预约", "已体检", "已取消", "已爽约"};

    private String[] auditStatusLabels = {"待审核", "已通过", "未通过"};

    /**
     * Keyed by MyAppointActivity.AppointType codes; two types share the three audit labels, and
     * the other two have four labels each.
     */
    private Map<Integer, String[]> appointTypes;

    private int appointType;

    public TabChangeListener pageChangeListener;

    private int currentPage = 0;

    /**
     * Implemented by the tab fragments, so the activity can tell the page on screen which tab was
     * selected.
     */
    public static interface TabChangeListener {
        public void onTabChanged(int position);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        appointTypes = new HashMap<Integer, String[]>();
        appointTypes.put(MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode(), auditStatusLabels);
        appointTypes.put(MyAppointActivity.AppointType.FETUS.getCode(), auditStatusLabels);
        appointTypes.put(MyAppointActivity.AppointType.VACCINE.getCode(), vaccineStatusLabels);
        appointTypes.put(MyAppointActivity.AppointType.CHILD_CHECKED.getCode(), checkStatusLabels);
        setupPager();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setupPager();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setupPager();
    }

    private void setupPager(){
        title = getIntent().getStringExtra("title");
        // type must be one of the four codes put into appointTypes; for any other value get
        // returns null and getCount throws.
        appointType = getIntent().getIntExtra("type", 0);
        titleBar.setTitle(title);
        // The largest label array has four entries, so keeping three pages on each side keeps
        // every tab's fragment alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                MyAppointFragment fragment = MyAppointFragment.newInstance(position, appointType);
                // getItem runs for each page the pager creates, so this field points at the newest
                // page until setPrimaryItem resets it.
                pageChangeListener = fragment;
                return fragment;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // The page on screen hears the tab changes, not the neighbour the pager made last.
                pageChangeListener = (TabChangeListener) object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return appointTypes.get(appointType).length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return appointTypes.get(appointType)[position];
            }

        });
        tabStrip.setViewPager(viewPager);
        tabStrip.selectTab(currentPage, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tells the current page first, then records the index that the next setupPager
                // passes to selectTab.
                pageChangeListener.onTabChanged(position);
                currentPage = position;
            }
        });
    }

    @Override
    protected void initViews() {
        // setupPager uses viewPager, tabStrip and titleBar, so these views must be set up before
        // onInitialize runs.
        setContentView(R.layout.activity_my_appoint);
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTabTextSize(16);
    }

}
