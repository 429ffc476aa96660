/*
 * Drives an in-page status area for a request. It finds a container from a given view, fragment or
 * activity, shows a loading view on start and an error view with retry on failure, and clears it
 * on success. The empty-state methods show a no-data view. mode 0 enables loading, error and
 * clearing, mode 2 disables all three, and any other value only clears on success. UI steps are
 * skipped once the host activity is finishing or destroyed or the fragment has no activity, and
 * toasts are off by default.
 */
package com.belvalin.hs.healthcloud.common.callback;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.exception.ApiException;
import com.belvalin.hs.healthcloud.common.util.NetworkUtils;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

import java.util.List;

public class ViewCallback<T> extends ToastCallback<T> {

    private BaseActivity activityHost;
    private BaseFragment viewHost;
    private ViewGroup container;
    private int mode;

    public ViewCallback(ViewGroup container) {
        this(container, 0);
    }

    public ViewCallback(ViewGroup container, int mode) {
        this.container = container;
        this.mode = mode;
        ensureContainer();
    }

    public ViewCallback(BaseFragment viewHost) {
        this(viewHost, 0);
    }

    public ViewCallback(BaseFragment viewHost, int mode) {
        this.viewHost = viewHost;
        this.mode = mode;
        ensureContainer();
    }

    public ViewCallback(BaseActivity activityHost) {
        this(activityHost, 0);
    }

    public ViewCallback(BaseActivity activityHost, int mode) {
        this.activityHost = activityHost;
        this.mode = mode;
        ensureContainer();
    }

    /**
     * Resolves the container lazily, since a fragment's view may not exist yet at construction. A
     * failed lookup or cast leaves container null, and the lookup is retried before the next UI
     * step. A container passed in directly is never replaced.
     */
    private void ensureContainer() {
        if (container == null) {
            try {
                if (activityHost != null) {
                    container = (ViewGroup) activityHost.getContentContainer();
                } else if (viewHost != null) {
                    container = (ViewGroup) viewHost.getView();
                } else {
                    // ViewCallback 未绑定任何 Activity 或 Fragment
                    return;
                }
            } catch (Exception epx) {
                // 获取或转型容器出错时忽略
            }
        }
    }

    private boolean isHostGone() {
        if (activityHost != null) {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activityHost.isDestroyed())
                    || activityHost.isFinishing();
        } else if (viewHost != null) {
            return viewHost.getActivity() == null; // 返回 null 时视为 Fragment 已结束
        } else {
            return false; // ViewCallback 未绑定任何 Activity 或 Fragment
        }
    }

    /**
     * Without a container the network is assumed available.
     */
    private boolean hasNetwork() {
        if (container != null) {
            return NetworkUtils.isNetworkAvailable(container.getContext());
        } else {
            return true;
        }
    }

    /**
     * Override to map an API error code to a drawable. The code is 0 when the error is not an
     * ApiException, and returning 0 means no icon.
     */
    public int getErrorIcon(int errorCode) {
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mode == 0) {
            ensureContainer();
            if (!isHostGone()) {
                ViewUtils.showLoading(container, getLoadingMessage());
            }
        }
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        // Non-API errors show getDefaultMessage, which is empty unless overridden, while an
        // ApiException supplies both message and code.
        String message = getDefaultMessage();
        int errorIcon = 0;
        int errorCode = 0;
        if (e instanceof ApiException) {
            message = e.getMessage();
            errorCode = ((ApiException) e).getCode();
        }

        if (mode == 0) {
            ensureContainer();
            if (!isHostGone()) {
                // With no network, the offline icon and text replace any API message and
                // getErrorIcon is skipped; hasNetwork can only be false when container is set.
                if (!hasNetwork()) {
                    errorIcon = R.drawable.ic_no_network;
                    message = container.getResources().getString(R.string.notice_no_network);
                } else {
                    errorIcon = getErrorIcon(errorCode);
                }
                ViewUtils.showNetworkError(container, message, errorIcon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });
            }
        }
    }

    @Override
    public void onSuccess(T data) {
        super.onSuccess(data);
        if (mode != 2) {
            ensureContainer();
            if (!isHostGone()) {
                ViewUtils.clearNotice(container);
            }
        }
        // Any success resets the empty flag, so an empty result needs a showEmptyState call after
        // the super call.
        showEmpty = false;
    }

    @Override
    public void onListSuccess(List<T> list) {
        super.onListSuccess(list);
        if (mode != 2) {
            ensureContainer();
            if (!isHostGone()) {
                ViewUtils.clearNotice(container);
            }
        }
        showEmpty = false;
    }

    private boolean showEmpty;

    public void showEmptyState(boolean isShow) {
        // Shows the default no-data view with an empty message. Passing false only clears the flag
        // and does not hide a view already shown.
        showEmptyStateMessage(isShow, "");
    }

    public void showEmptyStateView(boolean isShow, View customEmptyView) {
        this.showEmpty = isShow;
        if (showEmpty) {
            ensureContainer();
            if (!isHostGone()) {
                ViewUtils.showCustomNoData(container, customEmptyView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });
            }
        }
    }

    public void showEmptyStateMessage(boolean isShow, String emptyMessage) {
        this.showEmpty = isShow;
        if (showEmpty) {
            ensureContainer();
            if (!isHostGone()) {
                ViewUtils.showNoData(container, emptyMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });
            }
        }
    }

    public void showEmptyStateWithIcon(boolean isShow, String emptyMessage, int emptyIcon) {
        this.showEmpty = isShow;
        if (showEmpty) {
            ensureContainer();
            if (!isHostGone()) {
                ViewUtils.showNoData(container, emptyMessage, emptyIcon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetry();
                    }
                });
            }
        }
    }

    /**
     * Called from the retry click on error and empty views, and does nothing unless overridden, so
     * a subclass must start the request again itself.
     */
    public void onRetry() {

    }

    @Override
    public boolean shouldShowToast() {
        // Turns off ToastCallback's toasts, so errors appear only inside the container unless a
        // subclass returns true.
        return false;
    }


    public String getDefaultMessage() {
        return "";
    }

    public String getLoadingMessage() {
        return "";
    }
}
