/*
 * Adds user feedback to ResponseCallback. Errors show a toast and clear dataLoaded, successes set
 * it, and successful replies toast the server message, all gated by shouldShowToast.
 */
package com.belvalin.hs.healthcloud.common.callback;

import com.belvalin.hs.healthcloud.common.App;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.entity.event.OtherDeviceLoginEvent;
import com.belvalin.hs.healthcloud.common.exception.ApiException;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

public class ToastCallback<T> extends ResponseCallback<T> {

    /**
     * True after the last outcome was a success or list success, false after an error, and false
     * before any outcome.
     */
    public boolean dataLoaded;

    @Override
    public void onResponse(BaseResponse response) {
        super.onResponse(response);
        if (shouldShowToast() && response.isSuccess()) {
            // Runs after onSuccess or onListSuccess, since dispatchResponse posts onResponse
            // second.
            ViewUtils.showToast(App.getInstance(), response.msg);
        }
    }

    @Override
    public void onError(Exception e) {
        dataLoaded = false;
        String message;
        boolean isApiException = false;
        if (e instanceof ApiException) {
            message = e.getMessage();
            isApiException = true;

            // The other-device event fires only when both code 13 and this exact message match,
            // and it fires even when toasts are disabled.
            if (13 == ((ApiException) e).getCode() && "账户在其他设备登录, 请重新登录".equals(message)) {
                EventBus.getDefault().post(new OtherDeviceLoginEvent());
                // 账户在其他设备登录
            }
        }

        if (shouldShowToast()) {
            if (isApiException) {
                ViewUtils.showToast(App.getInstance(),e.getMessage());
            } else {
                ViewUtils.showToast(App.getInstance(),"网络连接异常，请稍后再试");
            }
        }
    }

    @Override
    public void onSuccess(T object) {
        dataLoaded = true;
    }

    @Override
    public void onListSuccess(List<T> list) {
        super.onListSuccess(list);
        dataLoaded = true;
    }

    public boolean shouldShowToast() {
        return true;
    }
}
