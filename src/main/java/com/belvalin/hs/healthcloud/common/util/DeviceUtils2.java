/*
 * Static helpers that read screen and status bar metrics, switch the light status bar bit on an
 * activity's window, and read device and package identifiers. None of them keeps state: each reads
 * the system resources, the given activity's window or the package manager afresh on every call.
 * Calls tied to KitKat, Marshmallow and Pie are guarded by version checks that fall back to false
 * or to no change on older systems.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Screen, status bar and device information.
 */
public class DeviceUtils2 {

    public static int getScreenWidth() {
        // Uses the system Resources, so the size comes from the default display metrics rather
        // than from any activity's configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        // Looks up the platform's own status_bar_height dimension by name; an id of 0 means it is
        // absent, and the height is then reported as 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 状态栏颜色可定制（4.4 起）
     */
    public static boolean isStatusBarCompatSupported() {
        // keepStatusBar and shouldShowStatusBar both return this same API 19 check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether a full-screen page keeps the status bar visible.
     */
    public static boolean keepStatusBar() {
        return isStatusBarCompatSupported();
    }

    /**
     * Whether the splash page shows the status bar.
     */
    public static boolean shouldShowStatusBar() {
        return isStatusBarCompatSupported();
    }

    public static boolean isStatusBarTranslucent(Activity activity) {
        // The version check comes first, so the translucent-status flag is only tested on API 19
        // and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * 沉浸式：内容绘制到状态栏下方
     */
    public static boolean isImmersive(Activity activity) {
        // True when either the translucent status flag is set or the decor view asks to lay out
        // behind the status bar.
        return isStatusBarTranslucent(activity)
                || (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    /**
     * light: dark icons on a light status bar (6.0 起)
     */
    public static void setStatusBarMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Read-modify-write of the decor view's flags: only the light-status-bar bit changes,
            // and the other system UI flags are kept. Below API 23 the call does nothing.
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * 刘海屏
     */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The root insets are null until the decor view is attached, so a call made before
            // that reports no notch.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    /**
     * The device id, or the Android id where the device id may not be read; "" when neither is
     * known.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw when the phone permission is missing; the catch below leaves
            // id null, so the Android id is used instead.
            id = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            // 无权限
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null: the caller gets an empty string when both lookups yield nothing.
        return id == null ? "" : id;
    }

    public static int getSdkInt(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 激活时间：the time the app was first installed, in millis.
     */
    public static String getActiveValue(Activity activity) {
        try {
            // firstInstallTime is millis since the epoch, returned as decimal text; an empty
            // string means the package lookup failed.
            return String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
