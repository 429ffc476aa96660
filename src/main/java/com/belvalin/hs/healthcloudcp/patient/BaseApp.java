/*
 * Application class that turns off logging during init. On start it initialises push unless
 * notifications are switched off, starts a config load, and initialises MobSDK sharing with keys
 * read from the manifest meta-data. onStop unregisters the screen-off receiver when that field is
 * set.
 */
package com.belvalin.hs.healthcloudcp.patient;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.App;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.LogUtil;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.component.push.PushHelper;

public class BaseApp extends App {

    private BroadcastReceiver screenOffReceiver;

    public boolean isInForeground;
    public boolean isFirstLaunch;
    public String appTag;

    @Override
    public void onAppInit() {
        super.onAppInit();
        //release版本不输出log信息
        LogUtil.errorEnabled = false;

        // Together with the line above, every LogUtil level and HttpClient logging end up off.
        LogUtil.debugEnabled = false;
        LogUtil.warnEnabled = false;
        LogUtil.verboseEnabled = false;
        LogUtil.infoEnabled = false;

        HttpClient.logEnabled = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        //初始化推送
        boolean is_open_notify = DataUtils.getBoolean(this, "is_open_notify", true);
        // The setting defaults to true, so push starts on a fresh install until the stored value
        // becomes false.
        if (is_open_notify) {
            PushHelper.initPush(this);
        }

        AppConfigManager.getInstance().loadConfig(null);

        try {
            // The share key and secret come from the application's manifest meta-data. A
            // NameNotFoundException is caught silently, which leaves MobSDK uninitialised.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            com.mob.MobSDK.init(this, bundle.getString("SHARE_APP_KEY"), bundle.getString("SHARE_APP_SECRET"));
        } catch (PackageManager.NameNotFoundException e) {
        }

        IntentFilter screenOff = new IntentFilter();
        screenOff.addAction(Intent.ACTION_SCREEN_OFF);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws an IllegalArgumentException; the
        // catch keeps onStop from failing in that case.
        try {
            if (screenOffReceiver != null) unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
        }
    }
}
