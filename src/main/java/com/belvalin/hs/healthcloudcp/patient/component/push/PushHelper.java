/*
 * Wraps the push SDK's singleton PushManager and the app's server calls so the rest of the app can
 * start and stop the push service, read the device client id and tie that id to the logged-in
 * user. uploadClientId sends the client id to the server through UserManager. When the server
 * answers with a non-empty string, it binds that string as the SDK alias. unbindAlias posts the
 * uid and cid to the server and, on success, rebinds the default alias through bindDefaultAlias.
 * parseModel and logPayload turn message JSON into a PushModel or a log line, and the static
 * initialized flag is set by initPush and cleared by stopPush.
 */
package com.belvalin.hs.healthcloudcp.patient.component.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.igexin.sdk.PushManager;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloud.common.util.LogUtil;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.api.RequestParams;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.PushModel;

public class PushHelper {
    /**
     * Written by initPush and stopPush only; nothing in this class reads it.
     */
    private static boolean initialized;

    public static void bindDefaultAlias() {
        PushHelper.bindAlias2(BaseApp.getInstance(), "");
    }

    public static void stopPush(Context mContext) {
        PushManager.getInstance().stopService(mContext);
        initialized = false;
    }

    public static void unbindAlias() {
        unbindAlias(getClientId(BaseApp.getInstance()));
    }

    /**
     * Needs a current user, because the uid is read straight from UserManager's user. Toasts are
     * turned off, so the outcome of this call is not shown to the user.
     */
    public static void unbindAlias(final String cId) {

        RequestParams params = new RequestParams();
        params.put("uid", UserManager.getInstance().getUser().uid);
        params.put("cid", cId);

        params.addHeader("access-token", "");

        new HttpClient().post("https://203.0.113.10/health-user/api/push/unBindAlias", params, new ToastCallback<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Runs only when the server reports success, so the SDK alias is switched to the
                // default one only after the server side has been unbound.
                PushHelper.bindDefaultAlias();
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    /**
     * Returns null instead of throwing when data cannot be parsed into a PushModel, so callers
     * must null-check the result, as PushReceiver does.
     */
    public static PushModel parseModel(String data) {
        PushModel mPushModel = null;
        try {
            mPushModel = JSON.parseObject(data, PushModel.class);
        } catch (Exception mException) {

        }
        return mPushModel;
    }

    public static void initPush(Context context) {
        // Passes the application context so the SDK is given a context that outlives the caller.
        PushManager.getInstance().initialize(context.getApplicationContext());
        initialized = true;
    }

    private static void bindAlias2(Context context, String alias) {
        PushManager.getInstance().bindAlias(context, alias);
    }

    public static void uploadClientId(final Context context) {
        UserManager.getInstance().bindAlias(getClientId(context), new ToastCallback<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The server's response body is itself used as the alias, and an empty response
                // leaves the current SDK alias as it was.
                if (!TextUtils.isEmpty(response)) {
                    bindAlias2(context, response);
                }
            }
        });
    }

    /**
     * Logs the "aaa" value of a JSON object. If the text is not JSON, or not an object, the
     * exception message is logged instead, and an empty payload is skipped.
     */
    public static void logPayload(String payload) {
        if (!TextUtils.isEmpty(payload)) {
            try {
                LogUtil.log("======" + JSON.parseObject(payload).get("aaa"));
            } catch (ClassCastException mE) {
                LogUtil.log(mE.getMessage());

            } catch (JSONException mE) {
                LogUtil.log(mE.getMessage());
            }
        }
    }

    /**
     * Reads the id from the SDK on every call; nothing is cached here.
     */
    public static String getClientId(Context mContext) {
        return PushManager.getInstance().getClientid(mContext);
    }
}
