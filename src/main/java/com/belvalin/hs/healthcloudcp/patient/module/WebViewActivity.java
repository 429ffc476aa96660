/*
 * Shows a web page inside the app. readIntent fills the url, title, share and content fields
 * either from a view intent's data or from WebViewBuilder extras; onInitialize and onNewIntent
 * then set up the title bar, rebuild its buttons, query the favorite state and load the page. The
 * web client keeps http(s) navigation inside the view and sends other links to IntentUtil, while
 * the chrome client drives the progress bar and the fallback title. Changing a favorite needs a
 * login and, on success, posts ArticleFavorChangeEvent.
 */
package com.belvalin.hs.healthcloudcp.patient.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.entity.Share;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ShareHelper;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.event.ArticleFavorChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import de.greenrobot.event.EventBus;

/**
 * 应用内网页。地址来自 WebViewBuilder 的参数，或 http(s) 链接的 ACTION_VIEW Intent（IntentUtil.openUrl）。
 * 页面通过 JsCallBack（JS 对象名 JsCallBack）调用分享和重新载入；
 * 内容类型为 "article" 时标题栏可收藏、取消收藏该文章。
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Extra keys shared by WebViewBuilder and readIntent; EXTRA_TITLE_VISIBLE is read on its own
     * in onInitialize only.
     */
    public static final String EXTRA_URL = "web_url";
    public static final String EXTRA_TITLE = "web_title";
    public static final String EXTRA_TITLE_VISIBLE = "web_title_visible";
    public static final String EXTRA_SHOW_SHARE = "web_show_share";
    public static final String EXTRA_CONTENT_ID = "web_content_id";
    public static final String EXTRA_CONTENT_TYPE = "web_content_type";

    /**
     * 页面里 JS 调用原生方法用的对象名
     */
    public static final String JS_INTERFACE_NAME = "JsCallBack";

    /**
     * Compared with contentType; isArticle also needs a non-empty content id.
     */
    public static final String CONTENT_TYPE_ARTICLE = "article";

    private WebView webView;
    private ProgressBar progressBar;

    private String url;
    private String title;
    private boolean showShare;
    private String contentId;
    private String contentType;

    /**
     * 页面载入完成后清空浏览历史（IntentUtil.openUrlClearHistory）
     */
    private boolean clearHistory;

    /**
     * Favorite state shown on the title button; it stays false until the server answers and is
     * reset for each new intent.
     */
    private boolean isFavor;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_web);
        initWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Registered before any page loads, so scripts on the first page can already reach the
        // bridge object.
        webView.addJavascriptInterface(new JsCallBack(this), JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // 网页链接在本页继续打开，应用内链接和其他 scheme 交给 IntentUtil
                if (link.startsWith("http://") || link.startsWith("https://")) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                IntentUtil.openUrl(WebViewActivity.this, link);
                // Returning true stops the WebView from trying to load a scheme it cannot handle.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                // Hides the bar here as well, in case the progress callback never reports 100.
                progressBar.setVisibility(View.GONE);
                // The flag is cleared before history is cleared, so only the first page that
                // finishes after the intent wipes history and later navigation keeps its back
                // stack.
                if (clearHistory) {
                    clearHistory = false;
                    view.clearHistory();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar stays visible below 100 and hides at 100; for example progress 40 shows
                // the bar at 40 percent.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // 没有指定标题时用网页自己的标题
                if (TextUtils.isEmpty(title)) {
                    titleBar.setTitle(pageTitle);
                }
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // readIntent has to run first, because the title bar setup, the buttons and the favorite
        // check all read the fields it sets.
        readIntent(getIntent());
        // Title bar visibility is read only on first creation, and the default is visible.
        titleBar.setVisibility(getIntent().getBooleanExtra(EXTRA_TITLE_VISIBLE, true) ? View.VISIBLE : View.GONE);
        titleBar.setTitle(title);
        refreshActions();
        loadFavorState();
        webView.loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 同一页面内再打开网页链接时复用本页
        readIntent(getIntent());
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        // Reset so the previous article's state is not shown for the new page while loadFavorState
        // is pending, or when it returns early.
        isFavor = false;
        refreshActions();
        loadFavorState();
        webView.loadUrl(url);
    }

    /**
     * 地址优先取 ACTION_VIEW 的 data，其余取 WebViewBuilder 放入的参数
     */
    private void readIntent(Intent intent) {
        // A view intent that carries data wins; for example an ACTION_VIEW intent for an https
        // link uses its data as the address and ignores EXTRA_URL.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            url = intent.getData().toString();
        } else {
            url = intent.getStringExtra(EXTRA_URL);
        }
        if (url == null) {
            // A missing address becomes an empty string, so loadUrl and sharePage never receive
            // null.
            url = "";
        }
        title = intent.getStringExtra(EXTRA_TITLE);
        showShare = intent.getBooleanExtra(EXTRA_SHOW_SHARE, false);
        contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
        contentType = intent.getStringExtra(EXTRA_CONTENT_TYPE);
        clearHistory = intent.getBooleanExtra(IntentUtil.EXTRA_CLEAR_HISTORY, false);
    }

    /**
     * Both parts are needed because the favorite query and the favorite toggle both send
     * contentId.
     */
    private boolean isArticle() {
        return CONTENT_TYPE_ARTICLE.equals(contentType) && !TextUtils.isEmpty(contentId);
    }

    /**
     * 标题栏按钮：文章显示“收藏/已收藏”，要求分享时显示“分享”
     */
    private void refreshActions() {
        // Buttons are rebuilt from scratch, so a changed favorite label replaces the old button
        // instead of adding a second one.
        titleBar.removeAllActions();
        if (isArticle()) {
            titleBar.addAction(new TitleBar.Action(isFavor ? "已收藏" : "收藏") {
                @Override
                public void performAction(View view) {
                    toggleFavor();
                }
            });
        }
        if (showShare) {
            titleBar.addAction(new TitleBar.Action("分享") {
                @Override
                public void performAction(View view) {
                    sharePage();
                }
            });
        }
    }

    /**
     * 登录后查询文章是否已收藏
     */
    private void loadFavorState() {
        // Skips the query for non-articles and for logged-out users; the button then keeps its
        // not-favorited label.
        if (!isArticle() || !UserManager.getInstance().isLoggedIn()) {
            return;
        }
        UserManager.getInstance().checkIsFavor(contentId, new ToastCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean favor) {
                super.onSuccess(favor);
                // A null answer counts as not favorited.
                isFavor = favor != null && favor;
                refreshActions();
            }

            @Override
            public boolean shouldShowToast() {
                // Query failures stay silent.
                return false;
            }
        });
    }

    /**
     * 收藏、取消收藏；未登录先去登录
     */
    private void toggleFavor() {
        if (!UserManager.getInstance().isLoggedIn()) {
            // Picks the login screen: password login if it was used before, otherwise
            // verification-code login if that was used, otherwise password login. The tap ends
            // here, so the user taps again after logging in.
            boolean hasPwdLogin = DataUtils.getBoolean(this, "key_has_pwd_login", false);
            boolean hasVerifyLogin = DataUtils.getBoolean(this, "key_has_verifycode_login", false);
            if (hasPwdLogin) {
                startActivity(new Intent(this, PwdLoginActivity.class));
            } else if (hasVerifyLogin) {
                startActivity(new Intent(this, VerifyCodeLoginActivity.class));
            } else {
                startActivity(new Intent(this, PwdLoginActivity.class));
            }
            return;
        }
        // The target state is captured before the call. The current state goes to the server as
        // "1" when favorited and "0" otherwise, and isFavor changes only on success, so a failed
        // call leaves the button as it was.
        final boolean newFavor = !isFavor;
        UserManager.getInstance().toggleFavorite(contentId, isFavor ? "1" : "0", new ToastCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                isFavor = newFavor;
                refreshActions();
                // Carries the article id and its new state so listeners can update their own
                // copies.
                EventBus.getDefault().post(new ArticleFavorChangeEvent(contentId, newFavor));
            }
        });
    }

    /**
     * 分享当前网页的标题和地址
     */
    private void sharePage() {
        Share content = new Share();
        // Falls back to an empty title, and to the requested address when the WebView has not
        // reported a URL yet.
        content.title = webView.getTitle() == null ? "" : webView.getTitle();
        content.shareUrl = webView.getUrl() == null ? url : webView.getUrl();
        new ShareHelper().share(this, content, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only when there is none does the activity handle the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The bridge is removed before the view is destroyed, using the same name it was
            // registered under.
            webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 打开网页页面的参数
     */
    public static class WebViewBuilder {
        private Context context;
        private Intent intent;

        public WebViewBuilder(Context context) {
            this.context = context;
            // Every setter writes an extra into this one intent, which start sends unchanged.
            intent = new Intent(context, WebViewActivity.class);
        }

        public WebViewBuilder setUrl(String url) {
            intent.putExtra(EXTRA_URL, url);
            return this;
        }

        public WebViewBuilder setTitle(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        /**
         * 是否显示标题栏，默认显示
         */
        public WebViewBuilder setTitleVisible(boolean visible) {
            intent.putExtra(EXTRA_TITLE_VISIBLE, visible);
            return this;
        }

        /**
         * 标题栏是否显示“分享”，默认不显示
         */
        public WebViewBuilder setShowShare(boolean showShare) {
            intent.putExtra(EXTRA_SHOW_SHARE, showShare);
            return this;
        }

        /**
         * 页面内容的 id 和类型；类型为 "article" 时可收藏
         */
        public WebViewBuilder setContentInfo(String id, String type) {
            intent.putExtra(EXTRA_CONTENT_ID, id);
            intent.putExtra(EXTRA_CONTENT_TYPE, type);
            return this;
        }

        public void start() {
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an activity needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
