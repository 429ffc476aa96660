/*
 * Turns a raw JSON reply into callback calls. The data field is decrypted when flagged, and the
 * target class is taken from the subclass's generic argument. Then onSuccess, onListSuccess or
 * onError is queued, followed by onResponse. onStart, onProgress, onFinish and onCancel are not
 * called by this class.
 */
package com.belvalin.hs.healthcloud.common.callback;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.entity.event.TokenEmptyEvent;
import com.belvalin.hs.healthcloud.common.entity.event.TokenExpiredEvent;
import com.belvalin.hs.healthcloud.common.exception.ApiException;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.LogUtil;
import com.belvalin.hs.healthcloud.common.util.RsaUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Base for request callbacks. dispatchResponse parses the reply on the calling thread and delivers
 * every result through the given Handler. All hooks are optional no-ops.
 */
public abstract class ResponseCallback<T> implements DataCallback<T> {

    public void onStart() {

    }

    @Override
    public void onSuccess(T object) {
    }

    @Override
    public void onError(Exception e) {
    }


    public void onProgress(long current, long total, boolean isUpLoad) {
    }

    public void onResponse(BaseResponse response) {

    }

    public void onListSuccess(List<T> list) {
    }

    public void onFinish() {

    }

    public void onCancel() {

    }

    /**
     * Replaces response.data with the RSA-decrypted text only when encode is set, data is non-null
     * and decryption yields a non-empty string. On an exception or an empty result the original
     * data stays, and the same object is returned.
     */
    private BaseResponse decryptResponse(BaseResponse response) {
        if (response.encode && response.data != null) {
            try {
                String aStr = response.data;
                String pk = "YOUR_RSA_PRIVATE_KEY";
                String aResult = RsaUtils.decrypt(aStr, pk);
                if (!TextUtils.isEmpty(aResult)) {
                    response.data = aResult;
                    LogUtil.log("okhttp:RsaDeCode->" + IdCardUtil.toLogText(aResult));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * The handler decides which thread runs the callbacks, and posting twice keeps the outcome
     * callback ahead of onResponse.
     */
    public void dispatchResponse(String json, Handler handler) {

        final BaseResponse response = JSON.parseObject(json, BaseResponse.class);
        decryptResponse(response);

        Runnable runnable = null;
        if (response.isSuccess()) {
            // 沿继承链向上查找带泛型参数的父类，以确定数据类型
            Type t = getClass().getGenericSuperclass();
            // At most three levels are checked. For class A extends ViewCallback<User>, the type
            // is found at the first level, and for an anonymous subclass of A one level up. Deeper
            // chains fall through to the untyped branch.
            if (!(t instanceof ParameterizedType)) {
                t = getClass().getSuperclass().getGenericSuperclass();
            }
            if (!(t instanceof ParameterizedType)) {
                t = getClass().getSuperclass().getSuperclass().getGenericSuperclass();
            }

            Object data;
            try {
                // data becomes a JSONObject, a JSONArray or a simple value, and text fastjson
                // cannot parse is kept as the raw string.
                data = JSON.parseObject(response.data, Object.class);
            } catch (Exception e) {
                data = response.data;
            }

            if (t instanceof ParameterizedType) {
                Class clazz = null;
                try {
                    // A type argument that is not a plain Class, such as List<User> or a type
                    // variable, throws ClassCastException and leaves clazz null, so the data is
                    // passed on untyped.
                    clazz = (Class) ((ParameterizedType) t).getActualTypeArguments()[0];
                } catch (ClassCastException e) {

                }
                if (clazz == null) {
                    final Object object = data;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            onSuccess((T) object);
                        }
                    };
                } else {
                    try {
                        if (data instanceof JSONObject) {
                            // A JSON object is converted to clazz and reported through onSuccess,
                            // and a null conversion becomes the generic network error instead.
                            final Object object = JSON.toJavaObject((JSONObject) data, clazz);
                            if (object == null) {
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        onError(new Exception("网络连接异常，请稍后再试"));
                                    }
                                };
                            } else {
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        onSuccess((T) object);
                                    }
                                };
                            }
                        } else if (data instanceof JSONArray) {
                            // A JSON array is parsed element by element into clazz and goes to
                            // onListSuccess, not onSuccess, so list requests must override
                            // onListSuccess to see their data.
                            final List list = JSON.parseArray(data.toString(), clazz);
                            if (list == null) {
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        onError(new Exception("网络连接异常，请稍后再试"));
                                    }
                                };
                            } else {
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        onListSuccess(list);
                                    }
                                };
                            }
                        } else {
                            // Simple values such as strings or numbers pass through unconverted
                            // and are cast to T without a check.
                            final Object object = data;
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess((T) object);
                                }
                            };
                        }
                    } catch (Exception e) {
                        // Any conversion failure is reported as the generic network error, and the
                        // original exception is not passed on.
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                onError(new Exception("网络连接异常，请稍后再试"));
                            }
                        };
                    }
                }
            } else {
                final Object object = data;
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        onSuccess((T) object);
                    }
                };
            }
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Token events are posted before onError runs: expiry through isTokenExpired,
                    // and a missing token through code 10.
                    if (response.isTokenExpired()) {                    //token 超时
                        EventBus.getDefault().post(new TokenExpiredEvent(response));
                    } else if (response.code == 10) {   //token 为空
                        EventBus.getDefault().post(new TokenEmptyEvent(response.data));
                    }

                    // Code 16 stores the server's time_diff in the static BaseResponse.sTimeDiff,
                    // which all responses share.
                    if (response.code == 16) {
                        BaseResponse.sTimeDiff = response.time_diff;
                    }

                    onError(new ApiException(response.code, response.msg));
                }
            };
        }
        handler.post(runnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResponse(response);
            }
        });
    }
}
