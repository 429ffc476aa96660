/*
 * Decides at start-up whether to show the tutorial by comparing the stored version code with the
 * installed app's. If it should, it opens the tutorial over the main screen and finishes the
 * calling activity.
 */
package com.belvalin.hs.healthcloudcp.patient.util;

import android.app.Activity;
import android.content.Intent;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.launch.TutorialActivity;

/**
 * 新版本首次启动时展示引导页
 */
public class LaunchHelper {

    /**
     * key_version_code 由 TutorialActivity.recordVersionCode 在进入首页或登录页时写入，
     * 未写入时为 -1，所以新安装和升级后的首次启动都会返回 true
     */
    public static boolean shouldRun(Activity activity) {
        return DataUtils.getInt(activity, "key_version_code") < DeviceUtils2.getVersionCode(activity);
    }

    /**
     * 引导页盖在首页之上，引导页关闭后回到首页，启动页随即关闭
     */
    public static void run(Activity activity) {
        // startActivities stacks the intents in array order, so TutorialActivity, the last one, is
        // on top with MainActivity beneath it.
        activity.startActivities(new Intent[]{
                new Intent(activity, MainActivity.class),
                new Intent(activity, TutorialActivity.class)});
        activity.finish();
    }
}
