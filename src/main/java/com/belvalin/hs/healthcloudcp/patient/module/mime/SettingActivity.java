/*
 * Settings screen with a push-notification switch, cache clearing, customer service and help
 * center links, and logout. initViews inflates the layout and wires click listeners through
 * bindViews. onInitialize then restores the switch from the stored is_open_notify flag and starts
 * a background cache-size measurement. Clear cache and logout both pass through onClick into one
 * shared confirm dialog, and clearing reruns loadCacheSize so the label shows the new size.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.BitmapUtils;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.ToggleButton;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.component.push.PushHelper;
import com.belvalin.hs.healthcloudcp.patient.entity.User;
import com.belvalin.hs.healthcloudcp.patient.entity.event.LogoutEvent;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton notifySwitch;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeText;
    private RelativeLayout customerServiceLayout;
    private TextView customerServiceText;
    private TextView customerServicePhone;
    private LinearLayout helpCenterLayout;
    private Button logoutButton;

    /**
     * Its cache directory is what loadCacheSize measures and what clearCache empties; it is
     * created in onInitialize before the first loadCacheSize call.
     */
    private ImageLoader cacheHelper;

    private void bindViews() {
        notifySwitch = (ToggleButton) findViewById(R.id.switch_notify);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        cacheSizeText = (TextView) findViewById(R.id.tv_clear_cache);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.rl_customer_service);
        customerServiceText = (TextView) findViewById(R.id.tv_customer_service);
        customerServicePhone = (TextView) findViewById(R.id.tv_customer_service_phone);
        helpCenterLayout = (LinearLayout) findViewById(R.id.ll_help_center);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        clearCacheLayout.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        helpCenterLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    /**
     * Measures off the main thread and writes the label in onPostExecute on the main thread. Each
     * call starts a new task, so it runs once on start and again after every clear.
     */
    private void loadCacheSize() {
        new AsyncTask<Void, Void, Float>() {

            @Override
            protected Float doInBackground(Void... voids) {
                // The size is divided by 1024 twice: 5,242,880 becomes 5.0 and is shown as
                // "5.00M".
                return BitmapUtils.getFileSize(cacheHelper.getCacheDir()) / 1024f / 1024f;
            }

            @Override
            protected void onPostExecute(Float size) {
                // The task can end after the user has left; this check stops it from writing to a
                // closing screen.
                if (!isFinishing()) {
                    cacheSizeText.setText(String.format("%.2fM", size));
                }
            }
        }.execute();
    }

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        cacheHelper = new ImageLoader(this);
        // With a default of true, a user who never touched the switch sees it on. The state is set
        // before the listener is attached, so restoring it cannot trigger initPush or stopPush.
        if (DataUtils.getBoolean(this, "is_open_notify", true)) {
            notifySwitch.toggleOn();
        } else {
            notifySwitch.toggleOff();
        }
        notifySwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Each toggle stores the choice and starts or stops push at once, keeping the flag
                // and the push state in step.
                if (on) {
                    DataUtils.putBoolean(SettingActivity.this, "is_open_notify", true);
                    PushHelper.initPush(SettingActivity.this);
                } else {
                    DataUtils.putBoolean(SettingActivity.this, "is_open_notify", false);
                    PushHelper.stopPush(SettingActivity.this);
                }
            }
        });
        loadCacheSize();
    }

    @Override
    public void onClick(View v) {
        String message;
        View.OnClickListener clickListener;

        // Navigation cases return at once. The two confirmable actions only set message and
        // clickListener, then break out to the shared dialog. default returns, so no dialog
        // appears for other views, and both locals are definitely assigned before use.
        switch (v.getId()) {
            case R.id.ll_help_center:
                // Without a loaded common config or a non-empty helpCenter link, the tap does
                // nothing.
                if (AppConfigManager.getInstance().getCommon() != null && !TextUtils.isEmpty(AppConfigManager.getInstance().getCommon().helpCenter)) {
                    IntentUtil.openUrl(this, AppConfigManager.getInstance().getCommon().helpCenter);
                }
                return;
            case R.id.rl_customer_service:
                startActivity(new Intent(this, CustomerServiceActivity.class));
                return;
            case R.id.rl_clear_cache:
                message = "是否清除应用缓存？";
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cacheHelper.clearCache(new ToastCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                ToastHelper.showToast(SettingActivity.this, "JkyMyClearTheCache");
                                ViewUtils.showToast(SettingActivity.this, result);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Re-measures whether or not clearing succeeded, so the label
                                // follows the real cache size.
                                loadCacheSize();
                            }
                        });
                    }
                };
                break;
            case R.id.btn_logout:
                message = "您确定要退出登录？";
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastHelper.showToast(SettingActivity.this, "JkyMySignOut");
                        UserManager.getInstance().logout(new ToastCallback<User>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                ViewUtils.showLoadingDialog(SettingActivity.this);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Posted and followed by finish() in onFinish, so both happen
                                // whatever the logout request returns.
                                EventBus.getDefault().post(new LogoutEvent());
                                finish();
                            }
                        });
                    }
                };
                break;
            default:
                return;
        }

        ViewUtils.showConfirmDialog(this, message, clickListener);
    }

    @Override
    protected void initViews() {
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_setting);
        titleBar.setTitle("设置");
        bindViews();
    }
}
