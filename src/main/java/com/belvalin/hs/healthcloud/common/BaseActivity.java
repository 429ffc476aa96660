/*
 * Base activity that locks the screen to portrait, requests permissions and colors the status bar,
 * then runs init unless a permission manager was created. init starts the App, attaches swipe-back
 * if enabled, copies query parameters of a VIEW URI into intent extras and wraps the content. The
 * wrapper is a RelativeLayout holding a title bar or a status-bar spacer above a FrameLayout, and
 * after it is built the hooks initViews and onInitialize run in that order. The one-argument
 * setContentView overrides place subclass layouts into that FrameLayout when wrapping is on. Every
 * startActivity call adds CLEAR_TOP and SINGLE_TOP, and getResources re-applies a default
 * Configuration on each call.
 */
package com.belvalin.hs.healthcloud.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.Permission;
import com.belvalin.hs.healthcloud.common.util.PermissionManager;
import com.belvalin.hs.healthcloud.common.util.SoftInputHelper;
import com.belvalin.hs.healthcloud.common.util.UriUtils;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloud.common.view.swipeback.SwipeBackHelper;

import java.util.Set;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity {
    protected TitleBar titleBar;
    protected View statusBarView;
    /**
     * Non-null only when getRequiredPermissions returned a non-empty array and
     * PermissionManager.request returned a manager, and in that case onCreate returns before init.
     */
    public PermissionManager permissionManager;
    private FrameLayout contentContainer;
    protected Bundle savedInstanceState;

    private SwipeBackHelper swipeBackHelper;

    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;

    /**
     * 启动 Activity
     * @param bypassFlags 为 true 时直接调用父类方法，不追加 CLEAR_TOP 与 SINGLE_TOP
     */
    public void launchActivity(Intent intent, boolean bypassFlags) {
        if (bypassFlags) {
            // Calling super skips this class's startActivity override, so the intent is sent
            // without the added flags.
            super.startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * This method is used for initialization, called from init()
     */
    protected abstract void onInitialize(Bundle savedInstanceState);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    public void setSwipeBackEnabled(boolean enabled) {
        if (swipeBackHelper != null) {
            swipeBackHelper.getSwipeBackLayout().setEnableGesture(enabled);
        }
    }

    private RelativeLayout rootLayout;

    private void setupContentLayout() {
        // When wrapping is off, no root layout or container is built, and setContentView goes
        // straight to the window.
        if (shouldWrapContent()) {
            rootLayout = new RelativeLayout(this);

            if (useTitleBar()) {
                initTitleBar();
                rootLayout.addView(titleBar);
            } else if (needsStatusBarView() && DeviceUtils2.isImmersive(this)) {
                initStatusBarView();
                rootLayout.addView(statusBarView);
            }

            contentContainer = new FrameLayout(this);
            contentContainer.setId(R.id.content);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Both the title bar and the status-bar spacer get the id titlebar, so the content
            // sits below whichever was added; if neither was added, the rule has no anchor and the
            // container starts at the top.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.titlebar);
            rootLayout.addView(contentContainer, layoutParams);
            // This two-argument overload is not overridden here, so the root layout goes to the
            // window itself and not into contentContainer.
            setContentView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (DeviceUtils2.isImmersive(this)) {
                int softInputMode = getWindow().getAttributes().softInputMode;
                // SoftInputHelper is attached only when the window's soft input mode has the
                // adjust-resize bit and the device is immersive.
                if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) != 0) {
                    SoftInputHelper.attach(this);
                }
            }
        }
    }

    protected Permission[] getRequiredPermissions() {
        return null;
    }

    private boolean shouldWrapContent() {
        return useTitleBar() || (isStatusBarCompat() && DeviceUtils2.isStatusBarCompatSupported());
    }

    public void init() {
        // The App is started before shouldInit is checked, so it is marked started even when the
        // activity then finishes.
        App.getInstance().start();

        if (shouldInit()) {
            if (isSwipeBackEnabled()) {
                swipeBackHelper = new SwipeBackHelper(this);
                swipeBackHelper.attach();
            }
            // Parsing comes before onInitialize so that subclasses can read the converted extras
            // there.
            parseIntentData();
            if (isStatusBarCompat()) {
                DeviceUtils2.setStatusBarMode(this, isLightStatusBar());
            }
            setupContentLayout();
            initViews();
            onInitialize(savedInstanceState);
        } else {
            finish();
        }
    }

    /**
     * 从 Intent 的 data 中提取数据
     */
    protected void parseIntentData() {
        Uri uri = getIntent().getData();
        if (uri != null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Set<String> keySet = UriUtils.getQueryParameterNames(uri);
            if (keySet != null) {
                for (String key : keySet) {
                    String value = uri.getQueryParameter(key);
                    // Each value becomes a boolean, an int or a string; for example
                    // "?id=42&on=true&name=abc" gives int 42, boolean true and String "abc".
                    // "TRUE" fails the exact match and the int parse, so it stays a string, and
                    // "3000000000" overflows int and stays a string too. A null value makes
                    // Integer.parseInt throw NumberFormatException, which stores a null String.
                    if (!"true".equals(value) && !"false".equals(value)) {
                        try {
                            int intValue = Integer.parseInt(value);
                            getIntent().putExtra(key, intValue);
                        } catch (NumberFormatException e) {
                            getIntent().putExtra(key, value);
                        }
                    } else {
                        getIntent().putExtra(key, Boolean.parseBoolean(value));
                    }
                }
            }
        }
    }

    protected boolean shouldInit() {
        return true;
    }

    public View getContentContainer() {
        // The wrapper container is returned only when a title bar is used; a status-bar-only wrap
        // still returns the decor view.
        if (useTitleBar()) {
            return contentContainer;
        }
        return getWindow().getDecorView();
    }

    protected boolean isLightStatusBar() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Reset to default configuration to disable font scaling
        Configuration config = new Configuration();
        // A fresh default Configuration is applied on every call, so each resource lookup goes
        // through this update.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the XML root's layout params, and the view then gets
        // MATCH_PARENT in both directions.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        if (shouldWrapContent()) {
            // Relies on setupContentLayout having built contentContainer; removeAllViews makes
            // each call replace the earlier content.
            contentContainer.removeAllViews();
            contentContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            super.setContentView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        //锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Permission[] permissions = getRequiredPermissions();
        if (permissions != null && permissions.length != 0) {
            permissionManager = PermissionManager.request(this, permissions);
            if (permissionManager != null) {
                // Returning here skips both the status bar coloring and init.
                return;
            }
        }
        // From KitKat up to but not including Lollipop the bar is set to black through
        // StatusBarCompat; on Lollipop and later the window color comes from R.color.bc0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            com.githang.statusbar.StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"), false);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.bc0));
        }
        init();
    }

    @Override
    public void startActivity(Intent intent) {
        // The flags are added to the caller's Intent object, which is why launchActivity offers a
        // path that avoids them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        ViewUtils.release(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that parseIntentData reads the new intent and not the one that
        // created the activity.
        setIntent(intent);
        parseIntentData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (swipeBackHelper != null) {
            swipeBackHelper.onPostCreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionManager != null && permissions != null && permissions.length > 0
                && grantResults != null && grantResults.length > 0) {
            // A true result means the manager consumed the result, and the super call is skipped.
            boolean done = permissionManager.handleResult(requestCode, permissions, grantResults);
            if (done) {
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * 初始化 View 的内容
     */
    protected abstract void initViews();

    /**
     * Should default status bar compatible solution be used
     */
    protected boolean isStatusBarCompat() {
        return false;
    }

    /**
     * Should place a view at the status bar area
     */
    protected boolean needsStatusBarView() {
        return true;
    }

    protected void initTitleBar() {
        titleBar = new TitleBar(this);
        // This id is the anchor of the BELOW rule that places the content container.
        titleBar.setId(R.id.titlebar);
        titleBar.setBackgroundResource(R.color.colorPrimary);
        titleBar.setTitleColor(getResources().getColor(R.color.colorTitleBar));
        titleBar.setActionTextColor(getResources().getColor(R.color.colorTitleBar));
        titleBar.setLeftImageResource(R.mipmap.ic_back);
        titleBar.setImmersive(DeviceUtils2.isImmersive(this));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initStatusBarView() {
        statusBarView = new View(this);
        // The spacer's height equals the status bar height, which keeps the content clear of the
        // bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils2.getStatusBarHeight());
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setId(R.id.titlebar);
    }
}
