/*
 * Shows one service's page: a banner strip and a grid of function entries, fetched by service id.
 * initViews inflates the layout and finds the views. onInitialize reads the id, name and isHome
 * extras, titles the screen and calls loadService. A successful response goes to bindSubService,
 * which fills the banner and the functions list behind a HomeFunctionAdapter, and retries rerun
 * loadService.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.service;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.ViewPagerWithIndicator;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ServiceRepository;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeDataEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.SubService;
import com.belvalin.hs.healthcloudcp.patient.view.MgirdView;

import java.util.ArrayList;
import java.util.List;

public class SubServiceActivity extends BaseActivity {
    /**
     * These are the keys of the intent extras that onInitialize reads, and callers must put their
     * values under the same names.
     */
    public static String EXTRA_SERVICE_ID = "serviceId";
    public static String EXTRA_SERVICE_NAME = "serviceName";
    private MgirdView recyclerView;
    private ViewPagerWithIndicator bannerPager;
    private ImageLoader imageLoader;

    private String serviceName;
    private String serviceId;
    private ServiceRepository repository;

    /**
     * Backing list of the grid adapter, cleared and refilled in place on each successful load.
     */
    private List<HomeEntity.FunctionIconsEntity> functions = new ArrayList<>();
    private HomeFunctionAdapter functionAdapter;
    private String isHome="0";
    public static String EXTRA_IS_HOME="isHome";
    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        imageLoader = new ImageLoader(this);
        // bannerPager is assigned in initViews, so this line depends on initViews having run
        // first. The banner spans the full screen width and is 150 dp tall.
        bannerPager.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils2.getScreenWidth(), ViewUtils.dpToPx(150)));
        repository = new ServiceRepository();
        serviceId = getIntent().getStringExtra(EXTRA_SERVICE_ID);
        serviceName = getIntent().getStringExtra(EXTRA_SERVICE_NAME);
        // Passed unchanged to getSubService together with the service id.
        isHome = getIntent().getStringExtra(EXTRA_IS_HOME);
        titleBar.setTitle(serviceName);
        loadService();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_sub_service);
        bannerPager = (ViewPagerWithIndicator) findViewById(R.id.vp_page);
        recyclerView = (MgirdView) findViewById(R.id.rv_sub_service);
    }

    private void bindSubService(SubService subService) {
        List<HomeDataEntity.Banner> banners = new ArrayList<>();
        // Only the response's single banner is shown, wrapped in a one-element list.
        banners.add(subService.banner);
        showBanners(banners);

        functions.clear();
        // A null itemList leaves functions empty, and the odd-count check below skips it as well.
        if (subService.itemList != null) {
            functions.addAll(subService.itemList);
        }
        // 个数为奇数时补一个占位项
        if (subService.itemList != null && subService.itemList.size() % 2 != 0) {
            // For example, 5 items become 6 entries. The placeholder carries only
            // HomeFunctionAdapter.PLACEHOLDER_NAME as its name.
            HomeEntity.FunctionIconsEntity placeholder = new HomeEntity.FunctionIconsEntity();
            placeholder.name = HomeFunctionAdapter.PLACEHOLDER_NAME;
            functions.add(placeholder);
        }
        // The adapter is created only on the first load. Later loads change functions in place
        // under that same adapter.
        if (functionAdapter == null) {
            functionAdapter = new HomeFunctionAdapter(true,this, functions);
            recyclerView.setAdapter(functionAdapter);
        }
    }

    private void showBanners(final List<HomeDataEntity.Banner> banners) {
        if (banners != null && banners.size() > 0) {
            bannerPager.setVisibility(View.VISIBLE);
            // URLs are collected in banner order, so the page index in the click listener also
            // indexes banners.
            final ArrayList<String> bannerDatas = new ArrayList<>();
            for (HomeDataEntity.Banner banner : banners) {
                bannerDatas.add(banner.imgUrl);
            }

            bannerPager.setData(imageLoader, bannerDatas, new ViewPagerWithIndicator.OnPageClickListener() {
                @Override
                public void onPageClick(View view, int index) {
                    IntentUtil.openUrl(SubServiceActivity.this, banners.get(index).hoplink);
                }
            });
            // Auto-play starts once data is set. A null or empty list hides the pager instead.
            bannerPager.startAutoPlay();
        } else {
            bannerPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }

    public void loadService() {

        // The callback is built with this activity. A successful response is passed to
        // bindSubService, and onRetry sends the same request again.
        repository.getSubService(serviceId, isHome, new ViewCallback<SubService>(this) {
            @Override
            public void onSuccess(SubService subService) {
                super.onSuccess(subService);
                bindSubService(subService);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadService();
            }
        });
    }
}
