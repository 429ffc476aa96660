/*
 * Shows the home screen. initData binds cached home data at once, then loadHome requests fresh
 * data; a successful response is saved to HomeDataCache and rebound through bindHomeData.
 * Pull-to-refresh and refresh() repeat both the home request and the unread-message query, and a
 * MessageRedPointEvent from EventBus repeats the unread query only. Each show method hides its
 * section when it has no data, and the list sections remove their old views first, so binding
 * twice adds no duplicate rows.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.ViewPagerWithIndicator;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HomeApi;
import com.belvalin.hs.healthcloudcp.patient.api.MessageApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.cache.HomeDataCache;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeDataEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.MessageRedPointEvent;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HealthProjectSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MessageActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyFollowUpActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：搜索入口、消息入口（未读红点）、轮播图、提醒、服务图标（每页 8 个）、推荐和健康资讯。
 * 数据来自首页接口，存进 HomeDataCache，打开时先显示上次的数据。
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 服务图标每页 4 列 2 行
     */
    private static final int SERVICE_COLUMNS = 4;
    /**
     * Must equal the column count times two rows; showServices uses it both to split pages and to
     * size the pager.
     */
    private static final int SERVICE_PAGE_SIZE = 8;

    private PullToRefreshView refreshView;
    private ViewPagerWithIndicator bannerPager;
    private LinearLayout remindLayout;
    private ViewPager servicePager;
    private LinearLayout recommendLayout;
    private ImageView recommendImage;
    private TextView recommendTitle;
    private LinearLayout articleLayout;
    private TextView articleHeader;
    /**
     * Red dot over the message entry, driven by loadMessagePrompt.
     */
    private View messageDot;

    private HomeApi homeApi;
    private MessageApi messageApi;
    private HomeDataCache homeDataCache;
    private ImageLoader imageLoader;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    protected void initView() {
        refreshView = (PullToRefreshView) findViewById2(R.id.pull_home);
        bannerPager = (ViewPagerWithIndicator) findViewById2(R.id.vp_home_banner);
        remindLayout = (LinearLayout) findViewById2(R.id.ll_home_remind);
        servicePager = (ViewPager) findViewById2(R.id.vp_home_service);
        recommendLayout = (LinearLayout) findViewById2(R.id.ll_home_recommend);
        recommendImage = (ImageView) findViewById2(R.id.iv_home_recommend);
        recommendTitle = (TextView) findViewById2(R.id.tv_home_recommend_title);
        articleLayout = (LinearLayout) findViewById2(R.id.ll_home_articles);
        articleHeader = (TextView) findViewById2(R.id.tv_home_articles);
        messageDot = findViewById2(R.id.v_home_message_dot);

        // 轮播图占满屏宽，高 150dp
        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils2.getScreenWidth(), ViewUtils.dpToPx(150)));
        findViewById2(R.id.tv_home_search).setOnClickListener(this);
        findViewById2(R.id.fl_home_message).setOnClickListener(this);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                refresh();
            }
        });
        // Only the pull-down header is used; the page has nothing to load more of.
        refreshView.setLoadMoreEnable(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeApi = new HomeApi();
        messageApi = new MessageApi();
        homeDataCache = new HomeDataCache();
        imageLoader = new ImageLoader(activity);

        // Cached data is bound before the network call so the screen shows content right away.
        HomeDataEntity cached = homeDataCache.getHomeData();
        if (cached != null) {
            bindHomeData(cached);
        }
        // 没有缓存时整页显示加载中
        loadHome(cached == null ? 0 : 1);
        // The unread query runs on its own, independent of the home request.
        loadMessagePrompt();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; EventBus finds onEvent by its name and parameter
        // type.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 重新读取首页数据和未读消息
     */
    public void refresh() {
        loadHome(1);
        loadMessagePrompt();
    }

    /**
     * 消息已读或消息中心刷新后重新查询红点
     */
    public void onEvent(MessageRedPointEvent event) {
        loadMessagePrompt();
    }

    private void loadHome(int mode) {
        // mode is 0 when nothing is on screen yet (first load without cache, or retry) and 1
        // otherwise.
        homeApi.getHome(new ViewCallback<HomeDataEntity>(HomeFragment.this, mode) {
            @Override
            public void onSuccess(HomeDataEntity data) {
                super.onSuccess(data);
                // A null response keeps both the content on screen and the stored cache.
                if (data != null) {
                    homeDataCache.saveHomeData(data);
                    bindHomeData(data);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull header once the request ends.
                refreshView.finishRefresh();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reloads in mode 0, the same as a first load without cache.
                loadHome(0);
            }
        });
    }

    /**
     * 未登录时不显示红点；已登录时 hasUnread 为 true 显示
     */
    private void loadMessagePrompt() {
        // When logged out, the dot is hidden and no request is sent.
        if (!UserManager.getInstance().isLoggedIn()) {
            messageDot.setVisibility(View.GONE);
            return;
        }
        messageApi.getMessagePrompt(UserManager.getInstance().getUser().uid, new ToastCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                // Missing data or a missing key counts as no unread messages, since
                // getBooleanValue gives false for an absent key.
                boolean hasUnread = data != null && data.getBooleanValue("hasUnread");
                messageDot.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean shouldShowToast() {
                // Query failures stay silent.
                return false;
            }
        });
    }

    private void bindHomeData(HomeDataEntity data) {
        // Sections are filled in screen order, each from its own part of the response.
        showBanners(data.banners);
        showReminds(data);
        showServices(data.services);
        showRecommend(data.informationForRecomm);
        showArticles(data.information);
    }

    private void showBanners(final List<HomeDataEntity.Banner> banners) {
        if (banners != null && banners.size() > 0) {
            bannerPager.setVisibility(View.VISIBLE);
            ArrayList<String> images = new ArrayList<>();
            for (HomeDataEntity.Banner banner : banners) {
                // Image URLs are kept in banner order so the clicked page index maps back to its
                // banner.
                images.add(banner.imgUrl);
            }
            bannerPager.setData(imageLoader, images, new ViewPagerWithIndicator.OnPageClickListener() {
                @Override
                public void onPageClick(View view, int index) {
                    // index comes from the pager and indexes the same list that built the images.
                    IntentUtil.openUrl(activity, banners.get(index).hoplink);
                }
            });
            bannerPager.startAutoPlay();
        } else {
            bannerPager.setVisibility(View.GONE);
        }
    }

    /**
     * 随访提醒点击进入我的随访；爽约次数只做提示，取首页数据和各条提醒中最大的一个
     */
    private void showReminds(HomeDataEntity data) {
        // Old reminders are removed first because this runs on every bind.
        remindLayout.removeAllViews();
        int missedNum = 0;
        try {
            // A blank or non-numeric value gives 0; for example " 3 " gives 3 and "abc" gives 0.
            if (!TextUtils.isEmpty(data.missedContractNum)) {
                missedNum = Integer.parseInt(data.missedContractNum.trim());
            }
        } catch (NumberFormatException e) {
            missedNum = 0;
        }
        if (data.homeMessageList != null) {
            // Each message can add up to two follow-up reminders, so several messages can repeat
            // the same text.
            for (HomeDataEntity.homeMessage message : data.homeMessageList) {
                if (message.hasNewFolicFollowRecord) {
                    addRemind("您有新的叶酸随访，请及时填写", true);
                }
                if (message.hasNewDuringPregnancy) {
                    addRemind("您有新的孕期随访，请及时填写", true);
                }
                // Takes the largest count, not the sum; for example a top-level 2 and message
                // counts 1 and 3 show 3.
                missedNum = Math.max(missedNum, message.missedContractNum);
            }
        }
        if (missedNum > 0) {
            addRemind("您已爽约 " + missedNum + " 次", false);
        }
        // The section shows only when at least one reminder was added.
        remindLayout.setVisibility(remindLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void addRemind(String text, boolean toFollowUp) {
        // Inflated against the parent so its layout params apply, but not attached yet, because
        // addView below does that.
        TextView remindView = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_home_remind, remindLayout, false);
        remindView.setText(text);
        // Only follow-up reminders are clickable; the missed-appointment line is text only.
        if (toFollowUp) {
            remindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activity, MyFollowUpActivity.class));
                }
            });
        }
        remindLayout.addView(remindView);
    }

    /**
     * 每页一个 4 列的表格，页数为图标数除以 8 向上取整；高度按第一页的行数定
     */
    private void showServices(List<HomeEntity.FunctionIconsEntity> services) {
        if (services == null || services.isEmpty()) {
            servicePager.setVisibility(View.GONE);
            return;
        }
        servicePager.setVisibility(View.VISIBLE);
        List<View> pages = new ArrayList<>();
        // Rounds up: 8 icons make 1 page, 9 make 2, 16 make 2 and 17 make 3.
        int pageCount = (services.size() + SERVICE_PAGE_SIZE - 1) / SERVICE_PAGE_SIZE;
        for (int i = 0; i < pageCount; i++) {
            RecyclerView page = new RecyclerView(activity);
            page.setLayoutManager(new GridLayoutManager(activity, SERVICE_COLUMNS));
            // Each page gets the full list together with its page index and the page size.
            page.setAdapter(new HomeServiceAdapter(activity, services, i, SERVICE_PAGE_SIZE));
            pages.add(page);
        }
        // Rows come from the first page only: 9 icons give min(9, 8) = 8, so 2 rows and 180dp; 3
        // icons give 1 row and 90dp. Later pages with fewer icons keep that height.
        int rows = (Math.min(services.size(), SERVICE_PAGE_SIZE) + SERVICE_COLUMNS - 1) / SERVICE_COLUMNS;
        ViewGroup.LayoutParams params = servicePager.getLayoutParams();
        // 90dp per row of icons.
        params.height = ViewUtils.dpToPx(90) * rows;
        servicePager.setLayoutParams(params);
        servicePager.setAdapter(new ViewListPagerAdapter(pages));
    }

    private void showRecommend(final HomeDataEntity.Information recommend) {
        // Without a title the recommendation section is hidden, even if it has an image or url.
        if (recommend == null || TextUtils.isEmpty(recommend.title)) {
            recommendLayout.setVisibility(View.GONE);
            return;
        }
        recommendLayout.setVisibility(View.VISIBLE);
        recommendTitle.setText(recommend.title);
        // The recommendation image is preferred, with the thumbnail as fallback.
        imageLoader.display(recommendImage, TextUtils.isEmpty(recommend.recommImageUrl) ? recommend.thumb : recommend.recommImageUrl);
        recommendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openUrl(activity, recommend.url);
            }
        });
    }

    /**
     * 与资讯列表相同：contentType 为 "2" 的在网页页面打开并可收藏，其余打开 url
     */
    private void showArticles(List<ArticleItem> articles) {
        articleLayout.removeAllViews();
        // The header is shown or hidden together with the list.
        boolean hasArticles = articles != null && !articles.isEmpty();
        articleHeader.setVisibility(hasArticles ? View.VISIBLE : View.GONE);
        if (!hasArticles) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final ArticleItem article : articles) {
            View row = inflater.inflate(R.layout.item_home_article, articleLayout, false);
            ((TextView) row.findViewById(R.id.tv_article_title)).setText(article.title);
            ((TextView) row.findViewById(R.id.tv_article_desc)).setText(article.desc);
            imageLoader.display((ImageView) row.findViewById(R.id.iv_article_thumb), article.thumb);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contentType "2" opens contentUrlForWeChat in WebViewActivity with type
                    // "article", so the favorite button appears there when the id is not empty;
                    // other types open url through IntentUtil.
                    if ("2".equals(article.contentType)) {
                        new WebViewActivity.WebViewBuilder(activity).setUrl(article.contentUrlForWeChat)
                                .setContentInfo(article.id, "article")
                                .start();
                    } else {
                        IntentUtil.openUrl(activity, article.url);
                    }
                }
            });
            articleLayout.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_home_search:
                // The FROM extra tells the search screen it was opened from home.
                startActivity(new Intent(activity, HealthProjectSearchActivity.class).putExtra("FROM", "home"));
                break;
            case R.id.fl_home_message:
                // 消息中心需要登录
                if (UserManager.getInstance().isLoggedIn()) {
                    startActivity(new Intent(activity, MessageActivity.class));
                } else {
                    // Same login-screen choice as in WebViewActivity: password login if used
                    // before, else verification-code login if used, else password login.
                    boolean hasPwdLogin = DataUtils.getBoolean(activity, "key_has_pwd_login", false);
                    boolean hasVerifyLogin = DataUtils.getBoolean(activity, "key_has_verifycode_login", false);
                    if (hasPwdLogin) {
                        startActivity(new Intent(activity, PwdLoginActivity.class));
                    } else if (hasVerifyLogin) {
                        startActivity(new Intent(activity, VerifyCodeLoginActivity.class));
                    } else {
                        startActivity(new Intent(activity, PwdLoginActivity.class));
                    }
                }
                break;
        }
    }
}
