/*
 * Bridge object whose @JavascriptInterface methods are called from page JavaScript in a WebView.
 * Those calls arrive off the main thread. Any method that opens a screen or shares therefore hands
 * its work to a Handler bound to the main looper.
 */
package com.belvalin.hs.healthcloudcp.patient.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.belvalin.hs.healthcloud.common.util.ShareHelper;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.LogUtil;
import com.belvalin.hs.healthcloud.common.entity.Share;

public class JsCallBack {

    private Context mContext;
    private Handler mHandler;

    public JsCallBack(Context context) {
        this.mContext = context;
        // Main-looper Handler: posted Runnables run on the UI thread, whatever thread built this
        // object.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public void verificationResult(boolean isPass) {
    }

    @JavascriptInterface
    public void reloadUrlAndClearHistory(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IntentUtil.openUrlClearHistory(mContext, url);
            }
        });
    }


    @JavascriptInterface
    public void share(String params) {

        LogUtil.d("share->" + params);

        // Parsed on the calling thread; the result is captured as final for the posted Runnable.
        final Share share = JSON.parseObject(params, Share.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new ShareHelper().share(mContext, share, null);
            }
        });
    }
}
