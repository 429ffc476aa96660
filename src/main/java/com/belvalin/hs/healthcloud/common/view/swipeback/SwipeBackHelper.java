package com.belvalin.hs.healthcloud.common.view.swipeback;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * 右滑返回：attach 在 setContentView 之前调用，onPostCreate 时把窗口内容移进 SwipeBackLayout。
 */
public class SwipeBackHelper {

    private final Activity activity;
    private SwipeBackLayout swipeBackLayout;

    public SwipeBackHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The window itself turns transparent; its background moves onto the swipe layout, so the
     * screen looks the same until it is dragged.
     */
    public void attach() {
        swipeBackLayout = new SwipeBackLayout(activity);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onPostCreate() {
        swipeBackLayout.attachToActivity(activity);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }
}
