/*
 * Chains two asynchronous steps: a token request through UserManager, whose success callback
 * starts a multipart POST on OkHttp's dispatcher thread. Every caller callback from the network
 * side is posted through one Handler on the activity's main looper. Because a Handler runs its
 * posts in order, onError or the dispatchResponse result reaches the caller before the onFinish
 * posted after it. The OkHttpClient is static and shared by all instances.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.app.Activity;
import android.os.Handler;

import com.belvalin.hs.healthcloud.common.callback.ResponseCallback;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.entity.QiniuToken;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传图片：先通过 UserManager.getQiniuToken 取上传 token，再把本地图片以 multipart 表单
 * （token + file）传到上传地址。服务器返回 {code,msg,data}，data 为图片的访问 URL，经
 * callback.onSuccess(String) 交给调用方。callback 依次收到 onStart、onSuccess 或 onError、onFinish，
 * 都在主线程。
 */
public class ImageUploader {

    /**
     * Passed through HttpClient.resolveUrl before each request, so the address actually used
     * depends on that call.
     */
    private static final String UPLOAD_URL = "https://61.50.129.55/changping-user/api/common/upload";

    private static OkHttpClient client = new OkHttpClient();

    /**
     * Built from the activity's main looper; only the looper is kept, not the activity.
     */
    private Handler handler;

    public ImageUploader(Activity activity) {
        this.handler = new Handler(activity.getMainLooper());
    }

    public void upload(final String path, final ResponseCallback<String> callback) {
        UserManager.getInstance().getQiniuToken(new ToastCallback<QiniuToken>() {
            @Override
            public void onStart() {
                super.onStart();
                // The caller's onStart is tied to the token request starting, not to the upload.
                callback.onStart();
            }

            @Override
            public void onSuccess(QiniuToken token) {
                super.onSuccess(token);
                // The file upload begins only after a token arrives, and its part named "token"
                // carries token.token.
                uploadFile(path, token, callback);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // Without a token nothing is uploaded; the caller's request ends here.
                callback.onError(e);
                callback.onFinish();
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    private void uploadFile(String path, QiniuToken token, final ResponseCallback<String> callback) {
        // The file is read when OkHttp writes the body, so a missing or unreadable file surfaces
        // later in onFailure, not here.
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", token.token)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(HttpClient.resolveUrl(UPLOAD_URL)).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
                postFinish(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException so it takes the same
                        // onError path as a parse failure.
                        throw new IOException("HTTP " + response.code());
                    }
                    // Parses the envelope here and posts onSuccess (the URL) or onError to the
                    // main thread.
                    callback.dispatchResponse(response.body().string(), handler);
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    // Closed in every case so the connection is released.
                    response.close();
                }
                // Posted after any onError or dispatch posts above, so onFinish comes last on the
                // main thread.
                postFinish(callback);
            }
        });
    }

    private void postFinish(final ResponseCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }
}
