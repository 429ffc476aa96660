/*
 * Turns a URL or phone number into an Intent and starts it. createIntent builds the intent: it
 * pins web and app-scheme links to this package and adds FLAG_ACTIVITY_NEW_TASK for non-Activity
 * contexts. The public openers then add their own flags and extras, and all of them go through
 * start. start resolves a package-pinned intent to one concrete activity, so an unmatched in-app
 * link is dropped rather than handed to other apps.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 打开链接、拨号、应用市场。
 * http(s) 链接在应用内的网页页面打开，应用内链接形如 healthcloud://app/&lt;keyword&gt;?k=v，
 * 两者都是带本应用包名的 ACTION_VIEW Intent，由 manifest 中的 intent-filter 找到对应页面；
 * 链接上的参数由 BaseActivity.parseIntentData 放进 extras。
 */
public class IntentUtil {

    /**
     * 应用内链接的 scheme
     */
    public static final String APP_SCHEME = "healthcloud";

    /**
     * 为 true 时网页页面载入新地址后清空浏览历史
     */
    public static final String EXTRA_CLEAR_HISTORY = "clear_history";

    /**
     * 链接对应的 Intent；url 为空时打开本应用
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent;
        if (TextUtils.isEmpty(url)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            Uri uri = Uri.parse(url.trim());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            String scheme = uri.getScheme();
            // 网页和应用内链接只在本应用内找页面，其他 scheme（tel:、market: 等）交给系统
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || APP_SCHEME.equalsIgnoreCase(scheme)) {
                intent.setPackage(context.getPackageName());
            }
        }
        // Starting an activity from a non-Activity context, such as the application or a service,
        // needs FLAG_ACTIVITY_NEW_TASK; an Activity starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 打开链接；没有页面能打开时不做任何事
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        start(context, createIntent(context, url));
    }

    /**
     * 打开链接，并清空网页页面的浏览历史（已打开的网页页面复用，不再新开）
     */
    public static void openUrlClearHistory(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = createIntent(context, url);
        // If the target page is already in the task, CLEAR_TOP finishes the activities above it
        // and SINGLE_TOP hands it this intent instead of creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CLEAR_HISTORY, true);
        start(context, intent);
    }

    /**
     * 打开拨号界面，号码已填好
     */
    public static void callPhone(Context context, String number) {
        // A null number gives a bare "tel:" URI. Surrounding spaces are trimmed from a real one.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (number == null ? "" : number.trim())));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    /**
     * 在应用市场打开本应用的详情页
     */
    public static void openAppMarket(Activity activity) {
        // This intent carries no package, so start hands it straight to the system and returns
        // false on ActivityNotFoundException, which shows the toast.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (!start(activity, intent)) {
            ViewUtils.showToast(activity, "未找到应用市场");
        }
    }

    /**
     * 本应用内的链接先解析出目标页面再启动，解析不到时不启动；其他 Intent 交给系统，没有应用能处理时返回 false
     */
    private static boolean start(Context context, Intent intent) {
        if (intent.getPackage() != null) {
            // resolveActivity returns null when no activity of this package matches. Setting the
            // resolved component makes startActivity launch exactly that activity.
            ComponentName component = intent.resolveActivity(context.getPackageManager());
            if (component == null) {
                return false;
            }
            intent.setComponent(component);
        }
        // Catching ActivityNotFoundException turns a scheme that nothing handles into a false
        // result instead of a crash.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
