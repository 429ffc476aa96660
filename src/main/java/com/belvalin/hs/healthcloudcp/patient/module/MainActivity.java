/*
 * Hosts five main tabs: a ViewPager with a FragmentPagerAdapter holds the pages, and a row of icon
 * views marks the selected one. initViews must run before onInitialize, because it assigns the
 * pager, icon array and identity API that the other methods use. Tab changes from clicks, new
 * intents or logout events all go through showTab, which sets up the title bar and then calls
 * selectTab to move the pager and swap icons. The position-to-tag map and the current tab survive
 * recreation through the saved-instance bundle, and identity status is rechecked on every resume
 * and tab tap.
 */
package com.belvalin.hs.healthcloudcp.patient.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.BackPressHelper;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloud.common.entity.event.OtherDeviceLoginEvent;
import com.belvalin.hs.healthcloud.common.view.NoScrollViewPager;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.IdentityApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.component.dialog.UpdateDialog;
import com.belvalin.hs.healthcloudcp.patient.entity.AuthStatus;
import com.belvalin.hs.healthcloudcp.patient.entity.event.LogoutEvent;
import com.belvalin.hs.healthcloudcp.patient.module.launch.TutorialActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.HealthFragment;
import com.belvalin.hs.healthcloudcp.patient.module.main.HomeFragment;
import com.belvalin.hs.healthcloudcp.patient.module.main.ServiceFragment;
import com.belvalin.hs.healthcloudcp.patient.module.main.article.ArticleHomeFragment;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HealthProjectSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MineFragment;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import java.util.HashMap;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

    /**
     * 查询实名认证状态
     */
    private void checkAuthStatus() {

        // Skipped entirely when logged out. This callback only ever sets the flag to true. A
        // status other than verify_success leaves the previous value in place.
        if (UserManager.getInstance().isLoggedIn()) {
            // Sends the logged-in user's uid and handles the answer in the callback below.
            authService.getIdentifyStatus(UserManager.getInstance().getUser().uid, new ToastCallback<AuthStatus>() {
                @Override
                public void onSuccess(AuthStatus authStatus) {
                    super.onSuccess(authStatus);

                    if (authStatus.status == AuthStatus.verify_success) {
                        UserManager.getInstance().setIdentifyStatus(true);
                    }
                }

                // Returns false so this check stays silent; it runs on every resume and every tab
                // tap.
                @Override
                public boolean shouldShowToast() {
                    return false;
                }
            });
        }
    }

    /**
     * Unselected icons for tabs 0 to 4. Index i must match tabIcons[i], its checked counterpart
     * below and the adapter's page i.
     */
    private final int[] tabIconsNormal = {R.mipmap.tab_0, R.mipmap.tab_service, R.mipmap.tab_health, R.mipmap.tab_1, R.mipmap.tab_3};
    /**
     * Selected-state icons, in the same order and length (five) as tabIconsNormal.
     */
    private final int[] tabIconsChecked = {R.mipmap.tab_0_checked, R.mipmap.tab_service_checked, R.mipmap.tab_health_checked, R.mipmap.tab_1_checked, R.mipmap.tab_3_checked};

    /**
     * Filled in initViews from tab_home_0 to tab_home_4, so each index equals its tab position.
     */
    private ImageView[] tabIcons;
    private ViewPager pager;

    private BackPressHelper.KeyHandler backPressHandler;
    /**
     * Maps page position to fragment tag. It is recorded in instantiateItem and saved in the
     * bundle, so getItem and onPageSelected can find existing fragments, even after recreation.
     */
    private HashMap<Integer, String> fragmentTags;

    /**
     * Tab whose icon is shown checked; selectTab reads it to reset the old icon.
     */
    private int currentTab = 0;

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }

    private IdentityApi authService;

    /**
     * Uses pager, tabIcons and titleBar, so initViews must already have run. A saved state takes
     * precedence over the launch intent.
     */
    @Override
    protected void onInitialize(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            fragmentTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            currentTab = savedInstanceState.getInt("position");
        } else {
            fragmentTags = new HashMap<>(4);
            // Read here as an int extra, while onNewIntent reads the same key as a string; a
            // missing extra gives tab 0.
            currentTab = getIntent().getIntExtra("position", 0);
        }

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Fragment getItem(int position) {
                // Reuses a fragment the FragmentManager already holds under this position's
                // recorded tag; a new one is built only when none is found.
                String tag = fragmentTags.get(position);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    return fragment;
                }
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new ServiceFragment();
                    case 2:
                        return new HealthFragment();
                    case 3:
                        return new ArticleHomeFragment();
                    case 4:
                        // Shown only when a new MineFragment is built, not when an existing one is
                        // reused.
                        ToastHelper.showToast(MainActivity.this, "JkyTabMy");
                        return new MineFragment();
                }
                return null;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment f = (Fragment) super.instantiateItem(container, position);
                // Records the tag for every page the pager instantiates, whether reused or new, so
                // later lookups by position succeed.
                fragmentTags.put(position, f.getTag());
                return f;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the newly shown page only for a logged-in user. Each cast assumes the
                // class that getItem builds at that position, so the two must change together.
                if (UserManager.getInstance().isLoggedIn()) {
                    String tag = fragmentTags.get(position);
                    if (position == 0) {
                        HomeFragment f = (HomeFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        f.refresh();

                    }

                    if (position == 1) {
                        ServiceFragment f = (ServiceFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        f.refresh();
                    }

                    if (position == 2) {
                        HealthFragment f = (HealthFragment) getSupportFragmentManager().findFragmentByTag(tag);

                    }

                    if (position == 4) {
                        MineFragment f = (MineFragment) getSupportFragmentManager().findFragmentByTag(tag);
                        f.refreshUserInfo();
                    }


                }
            }
        });


        // The first back press shows a hint; onExit finishes this activity and then stops the app
        // through BaseApp.
        backPressHandler = new BackPressHelper.KeyHandler(new BackPressHelper.Callback() {
            @Override
            public void onFirstBackPress() {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onExit() {
                MainActivity.this.finish();
                BaseApp.getInstance().stop();
            }
        }, 3000);

        // Applies the title bar and icon state for the restored or requested tab, now that the
        // views and adapter are ready.
        showTab(currentTab);

        // 检查更新
        UpdateDialog updateDialog = new UpdateDialog(this);
        updateDialog.show(AppConfigManager.getInstance().getAppUpdate(), false);

    }

    /**
     * Single entry point for switching tabs. An unknown position such as 7 hits default and
     * returns before selectTab, so the pager and icons stay untouched.
     */
    public void showTab(int position) {
        switch (position) {
            case 0:
                titleBar.setVisibility(View.GONE);

                break;
            case 1:
                titleBar.setVisibility(View.VISIBLE);
                titleBar.setTitle("服务");
                titleBar.setLeftVisible(false);
                // Cleared before adding, so each visit starts with no actions and adds one search
                // button.
                titleBar.removeAllActions();
                titleBar.addAction(new TitleBar.Action(R.mipmap.ic_search_white) {
                    @Override
                    public void performAction(View view) {
                        // The FROM extra tells the search screen which tab opened it: service
                        // here, health on tab 2.
                        startActivity(new Intent(MainActivity.this, HealthProjectSearchActivity.class).putExtra("FROM", "service"));
                    }
                });
                break;
            case 2:
                titleBar.setVisibility(View.VISIBLE);
                titleBar.setLeftVisible(false);
                titleBar.setTitle("健康");
                titleBar.removeAllActions();
                titleBar.addAction(new TitleBar.Action(R.mipmap.ic_search_white) {
                    @Override
                    public void performAction(View view) {
                        startActivity(new Intent(MainActivity.this, HealthProjectSearchActivity.class).putExtra("FROM", "health"));
                    }
                });
                break;

            case 3:
                titleBar.setVisibility(View.VISIBLE);
                titleBar.setLeftVisible(false);
                titleBar.setTitle("资讯");
                // Removes any search action left over from tab 1 or 2.
                titleBar.removeAllActions();
                break;

            case 4:

                titleBar.setVisibility(View.GONE);
                break;

            default:
                return;
        }

        selectTab(position);
    }

    /**
     * Expects 0 to 4, which showTab guards. The old icon is reset before the new one is set.
     * Reselecting tab 2 while currentTab is 2 therefore ends with it checked; swapping the two
     * lines would leave it unchecked.
     */
    public void selectTab(int position) {
        pager.setCurrentItem(position, false);
        tabIcons[currentTab].setImageResource(tabIconsNormal[currentTab]);
        tabIcons[position].setImageResource(tabIconsChecked[position]);
        // Updated last, because the line that resets the old icon needs the previous value.
        currentTab = position;

    }

    /**
     * Another device logging in sends the user back to the home tab.
     */
    @Override
    public void onEvent(OtherDeviceLoginEvent event) {
        showTab(0);
    }

    public void onEvent(LogoutEvent event) {
        showTab(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, goes to the handler, and its return value is returned
        // unchanged.
        return backPressHandler.onKey(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // A null or empty string skips the switch. A non-numeric value such as "abc" makes
            // parseInt throw, the catch swallows it, and the tab stays unchanged; "3" opens tab 3.
            String position = intent.getStringExtra("position");
            if (!TextUtils.isEmpty(position)) {
                int tab = Integer.parseInt(position);

                showTab(tab);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks identity status each time the activity returns to the foreground.
        checkAuthStatus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "tag" and "position" must match the reads in onInitialize.
        outState.putSerializable("tag", fragmentTags);
        outState.putInt("position", currentTab);
    }

    public void tabOnClick(View v) {

        checkAuthStatus();

        int position = 0;

        // Maps view ids to positions. Tabs 0, 1 and 3 open directly; tabs 2 and 4 open only for a
        // logged-in user, otherwise a login screen starts and the current tab is unchanged.
        switch (v.getId()) {

            case R.id.tab_home_0:
                position = 0;
                ToastHelper.showToast(MainActivity.this, "TrackingAllTab1");
                showTab(position);
                break;

            case R.id.tab_home_1:
                position = 1;
                ToastHelper.showToast(MainActivity.this, "TrackingAllTab2");
                showTab(position);
                break;
            case R.id.tab_home_2:
                position = 2;
                ToastHelper.showToast(MainActivity.this, "TrackingAllTab3");
                if (UserManager.getInstance().isLoggedIn()) {
                    showTab(position);
                } else {

                    // Password login if its flag is true, else verify-code login if that flag is
                    // true, else password login; both flags false, the default, gives
                    // PwdLoginActivity.
                    boolean showPwd = DataUtils.getBoolean(MainActivity.this, "key_has_pwd_login", false);
                    boolean showCode = DataUtils.getBoolean(MainActivity.this, "key_has_verifycode_login", false);

                    if (showPwd) {
                        startActivity(new Intent(MainActivity.this, PwdLoginActivity.class));
                    } else if (showCode) {
                        startActivity(new Intent(MainActivity.this, VerifyCodeLoginActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, PwdLoginActivity.class));
                    }

                }
                break;

            // Position 3 is tied to the container view id, not to the tab_home_3 image.
            case R.id.container_tab_home_1:
                position = 3;
                ToastHelper.showToast(MainActivity.this, "TrackingAllTab4");
                showTab(position);
                break;

            case R.id.tab_home_4:

                position = 4;
                ToastHelper.showToast(MainActivity.this, "TrackingAllTab5");
                if (UserManager.getInstance().isLoggedIn()) {
                    showTab(position);
                } else {

                    boolean showPwd = DataUtils.getBoolean(MainActivity.this, "key_has_pwd_login", false);
                    boolean showCode = DataUtils.getBoolean(MainActivity.this, "key_has_verifycode_login", false);

                    if (showPwd) {
                        startActivity(new Intent(MainActivity.this, PwdLoginActivity.class));
                    } else if (showCode) {
                        startActivity(new Intent(MainActivity.this, VerifyCodeLoginActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity.this, PwdLoginActivity.class));
                    }

                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        TutorialActivity.recordVersionCode(MainActivity.this);
        setContentView(R.layout.activity_main);
        // Cast to NoScrollViewPager but stored as a plain ViewPager; onInitialize sets its
        // adapter.
        pager = (NoScrollViewPager) findViewById(R.id.pager_main);
        authService = new IdentityApi();

        // The order here defines tab indexes and must match both icon arrays.
        tabIcons = new ImageView[]{
                (ImageView) findViewById(R.id.tab_home_0),
                (ImageView) findViewById(R.id.tab_home_1),
                (ImageView) findViewById(R.id.tab_home_2),
                (ImageView) findViewById(R.id.tab_home_3),
                (ImageView) findViewById(R.id.tab_home_4)
        };

        titleBar.setLeftVisible(false);
        // Default title; showTab later sets each visible tab's own title or hides the bar.
        titleBar.setTitle("演示医疗平台");
    }

}
