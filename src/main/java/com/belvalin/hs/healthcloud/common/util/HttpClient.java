/*
 * Builds OkHttp requests from BaseRequestParams and runs them on one shared client, with callback
 * steps delivered through a single main-thread Handler. send and download first build the Request.
 * A url that does not parse never reaches the network; reject turns it into the same onStart,
 * onError, onFinish sequence. Otherwise start fires onStart, the call is enqueued, and the OkHttp
 * thread posts onCancel or onError, or hands the body to the callback, then posts onFinish.
 * ImageLoader reuses the client and resolveUrl, so images follow the same server setting.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belvalin.hs.healthcloud.common.callback.ResponseCallback;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.http.BaseRequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests off the main thread. onStart runs on the main thread before the request; the
 * reply goes to ResponseCallback.dispatchResponse, a failure to onError, and onFinish is always
 * posted last.
 *
 * The system property server.base.url (e.g. http://127.0.0.1:8765), when set, replaces the scheme,
 * host and port of every url; the path and query are kept.
 */
public class HttpClient {

    /**
     * Public and mutable: when false, log() drops all request, reply, body and download lines.
     */
    public static boolean logEnabled = true;

    private static final String TAG = "okhttp";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created lazily by getOkHttpClient and then shared by every HttpClient instance and by
     * ImageLoader, so all calls use one connection pool and the 30-second timeouts.
     */
    private static OkHttpClient okHttpClient;
    private static Handler mainHandler;

    static synchronized OkHttpClient getOkHttpClient() {
        // The method is synchronized, so two threads racing on the first call cannot build two
        // clients.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Applies the server.base.url setting to url. Urls that do not parse are returned unchanged.
     */
    public static String resolveUrl(String url) {
        // Read on every call, so changing the property affects later requests without rebuilding
        // anything.
        String base = System.getProperty("server.base.url");
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        HttpUrl baseUrl = TextUtils.isEmpty(base) ? null : HttpUrl.parse(base);
        // A missing or empty setting, a null url, or anything HttpUrl cannot parse (such as a
        // non-http scheme) leaves the url untouched.
        if (httpUrl == null || baseUrl == null) {
            return url;
        }
        // Example: an https url on the default port, with a setting of scheme http, host H and
        // port 8765, becomes http, host H, port 8765, with the same path and query. A setting
        // without a port yields that scheme's default port, 80 or 443.
        return httpUrl.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build()
                .toString();
    }

    public void get(String url, BaseRequestParams params, ResponseCallback<?> callback) {
        send("GET", url, params, callback);
    }

    public void delete(String url, BaseRequestParams params, ResponseCallback<?> callback) {
        send("DELETE", url, params, callback);
    }

    /**
     * The url is the one set on params.
     */
    public void post(BaseRequestParams params, ResponseCallback<?> callback) {
        post(params.getUrl(), params, callback);
    }

    public void post(String url, BaseRequestParams params, ResponseCallback<?> callback) {
        send("POST", url, params, callback);
    }

    /**
     * Writes the reply body to targetPath and hands the file to onSuccess.
     */
    public void download(String url, final String targetPath, BaseRequestParams params, final ResponseCallback<File> callback) {
        Request request;
        try {
            request = buildRequest("GET", url, params);
        } catch (IllegalArgumentException e) {
            // Reached when buildQueryUrl throws for a url that does not parse; the callback still
            // gets onStart, onError and onFinish.
            reject(e, callback);
            return;
        }
        final Handler handler = getMainHandler();
        start(callback, handler);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(call, e, callback, handler);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes an IOException, so it reaches onError through the
                    // catch below, like a stream or file failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final File file = new File(targetPath);
                    File parent = file.getParentFile();
                    // Missing parent directories are created so that a target path under a new
                    // folder can be opened.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    // Any file already at targetPath is truncated and overwritten.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // Copies in 8 KB chunks until read returns -1; both streams are closed
                        // even when the copy throws.
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    log("download->" + file.getAbsolutePath() + " " + file.length());
                    // onSuccess is posted before the finally posts onFinish, so on the main queue
                    // success comes before finish.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    postError(e, callback, handler);
                } finally {
                    // Closing the response in finally releases the connection on every path,
                    // including a non-2xx status.
                    response.close();
                    postFinish(callback, handler);
                }
            }
        });
    }

    /**
     * Shared path for GET, DELETE and POST. It differs from download in reading the whole body as
     * text and handing it to the callback together with the handler.
     */
    private void send(String method, String url, BaseRequestParams params, final ResponseCallback<?> callback) {
        final Request request;
        try {
            request = buildRequest(method, url, params);
        } catch (IllegalArgumentException e) {
            reject(e, callback);
            return;
        }
        log(request.method() + "->" + request.url());
        final Handler handler = getMainHandler();
        start(callback, handler);
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log(request.url() + " failed: " + e);
                // The failure is logged above, then postFailure chooses between onCancel and
                // onError.
                postFailure(call, e, callback, handler);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // string() reads the whole body into memory; the logged copy is cut by
                    // IdCardUtil.toLogText to 500 characters plus the total length.
                    String json = response.body().string();
                    log(request.url() + "<-" + IdCardUtil.toLogText(json));
                    // Runs on the OkHttp thread and receives the main-thread handler. Any
                    // exception it throws is posted to onError, and onFinish still follows.
                    callback.dispatchResponse(json, handler);
                } catch (Exception e) {
                    postError(e, callback, handler);
                } finally {
                    response.close();
                    postFinish(callback, handler);
                }
            }
        });
    }

    /**
     * GET and DELETE carry the params in the query string. POST sends them as a form, or, when
     * params hold an object, sends that object as a JSON body and the params in the query string.
     */
    private Request buildRequest(String method, String url, BaseRequestParams params) {
        Request.Builder builder = new Request.Builder();
        // Every method other than POST, including GET and DELETE, gets its params as query
        // parameters and has no body.
        if (!"POST".equals(method)) {
            builder.url(buildQueryUrl(url, params, true)).method(method, null);
        } else if (params != null && params.getBody() != null) {
            // JSON 请求体，其余参数放在 query 中
            String json = JSON.toJSONString(params.getBody());
            // Logs the full serialized body, uncut, when logging is on.
            log("body->" + json);
            builder.url(buildQueryUrl(url, params, true)).post(RequestBody.create(JSON_TYPE, json));
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                // Entries with a null value are skipped here and in the query and header loops, so
                // a null value means the entry is left out.
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            // withParams is false because the params already travel in the form body; any query
            // the caller wrote into the url itself is kept.
            builder.url(buildQueryUrl(url, params, false)).post(form.build());
        }
        addHeaders(builder, params);
        return builder.build();
    }

    private String buildQueryUrl(String url, BaseRequestParams params, boolean withParams) {
        // resolveUrl runs before parsing, so the server setting is applied to every request built
        // here. A null or unparsable url throws the IllegalArgumentException that send and
        // download pass to reject.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(resolveUrl(url));
        if (httpUrl == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (withParams && params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build().toString();
    }

    private void addHeaders(Request.Builder builder, BaseRequestParams params) {
        // The timestamp header is this device's clock plus BaseResponse.sTimeDiff. Because
        // header() replaces, a timestamp entry in params overrides it.
        builder.header("timestamp", String.valueOf(System.currentTimeMillis() + BaseResponse.sTimeDiff));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getHeaders().entrySet()) {
                if (entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * A url that cannot be requested fails like a network error.
     */
    private void reject(Exception e, ResponseCallback<?> callback) {
        // Mirrors the normal sequence without a network call: onStart, which may run at once on
        // the main thread, then onError and onFinish posted.
        Handler handler = getMainHandler();
        start(callback, handler);
        postError(e, callback, handler);
        postFinish(callback, handler);
    }

    private void start(final ResponseCallback<?> callback, Handler handler) {
        // On the main thread onStart runs synchronously, before the call is enqueued. From another
        // thread it is posted, and since the later steps go through the same handler it still runs
        // first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
    }

    private void postFailure(Call call, IOException e, final ResponseCallback<?> callback, Handler handler) {
        // A cancelled call also arrives through onFailure; it is reported as onCancel instead of
        // onError.
        if (call.isCanceled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancel();
                }
            });
        } else {
            postError(e, callback, handler);
        }
        // onFinish is posted in both branches, after the outcome.
        postFinish(callback, handler);
    }

    private void postError(final Exception e, final ResponseCallback<?> callback, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    private void postFinish(final ResponseCallback<?> callback, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }

    private static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}
