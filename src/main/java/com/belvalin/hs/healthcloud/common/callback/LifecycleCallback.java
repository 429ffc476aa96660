/*
 * Ties the ToastCallback request lifecycle to a BaseActivity's loading dialog, and skips both
 * dialog calls once the activity is finishing or destroyed.
 */
package com.belvalin.hs.healthcloud.common.callback;

import android.os.Build;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

/**
 * Shows a loading dialog on the activity from onStart to onFinish, unless showLoadingView returns
 * false.
 */
public class LifecycleCallback<T> extends ToastCallback<T> {

    protected BaseActivity activity;

    public LifecycleCallback(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices the check relies
     * on isFinishing alone.
     */
    private boolean isActivityGone() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                || activity.isFinishing();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showLoadingView() && !isActivityGone()) {
            ViewUtils.showLoadingDialog(activity);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (showLoadingView() && !isActivityGone()) {
            ViewUtils.dismissLoadingDialog(activity);
        }
    }

    /**
     * Both onStart and onFinish consult this, so it must return the same value for the whole
     * request, or a dialog may be shown and never dismissed.
     */
    public boolean showLoadingView() {
        return true;
    }
}
