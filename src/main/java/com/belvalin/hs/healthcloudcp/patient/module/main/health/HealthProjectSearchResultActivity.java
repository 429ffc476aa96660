/*
 * Searches health projects by keyword and opens the chosen project's URL. Each search clears the
 * entities list, calls HealthTabApi.searchHealthProject and, on a non-empty result, stores the
 * items and installs a new HealthSearchAdapter. A tap reads the item at the same position from
 * entities. If the item's service is "0", only a toast appears. If certification is "0", the URL
 * opens at once. Otherwise the URL opens only for an identified user, and anyone else is asked to
 * do real-name verification first.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.api.HealthTabApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthTypeSearchResponse;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.search.BaseSearchResultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthProjectSearchResultActivity extends BaseSearchResultActivity {

    /**
     * Holds the same items the current adapter shows, so that click positions index into it. It is
     * cleared before every request.
     */
    List<HealthTypeSearchResponse.HealthTypeSearchEntity> entities =
            new ArrayList<HealthTypeSearchResponse.HealthTypeSearchEntity>();

    private String keyword2;
    private HealthSearchAdapter resultAdapter;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // Takes the initial search term from the "kw" extra and fetches right away.
        keyword2 = getIntent().getStringExtra("kw");
        bindListeners();
    }

    @Override
    protected void setupRecyclerView(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // position matches entities because the adapter is built from the same result
                // list.
                final HealthTypeSearchResponse.HealthTypeSearchEntity entity = entities.get(position);
                String json;
                // service "0" means the project isn't available yet, so only a notice is shown and
                // nothing opens.
                if ("0".equals(entity.service)) {
                    ViewUtils.showToast(HealthProjectSearchResultActivity.this, "服务暂未开通，敬请关注");
                } else {
                    if ("0".equals(entity.certification)) {
                        json = entity.url;
                    } else {
                        json = entity.url;
                        // Certification is required here, and an unidentified user gets a dialog
                        // offering AuthChooseActivity.
                        if (!UserManager.getInstance().isIdentified()) {
                            ViewUtils.showConfirmDialog(
                                    HealthProjectSearchResultActivity.this,
                                    null,
                                    "您好，查看健康档案，需要您先实名认证",
                                    "去实名",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(HealthProjectSearchResultActivity.this,
                                                    AuthChooseActivity.class));
                                        }
                                    },
                                    "取消",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                            // Returns so that the URL is not opened while verification is still
                            // missing.
                            return;
                        }
                    }
                    IntentUtil.openUrl(HealthProjectSearchResultActivity.this, json);
                }
            }
        });
    }

    @Override
    protected void doSearch(String kw, int pageIndex) {
        // Records the new term in the extra params and runs the search again. The request itself
        // sends the inherited keyword field.
        extraParams.put("kw", kw);
        keyword2 = kw;
        bindListeners();
    }

    @Override
    protected Map<String, String> getExtraParams() {
        // A new map on each call, where an empty or null keyword becomes "" so the "kw" value is
        // never null.
        Map<String, String> extraParams = new HashMap<String, String>();
        extraParams.put("kw", TextUtils.isEmpty(keyword) ? "" : keyword);
        return extraParams;
    }

    /**
     * <获取健康项目搜索结果>
     */
    private void bindListeners() {
        // Clearing first stops the results of the last search from mixing with the new ones.
        entities.clear();
        HealthTabApi healthTabApi = new HealthTabApi();
        healthTabApi.searchHealthProject(keyword,
                new ViewCallback<HealthTypeSearchResponse.HealthTypeSearchEntity>(refreshView) {
                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }

                    @Override
                    public void onListSuccess(List<HealthTypeSearchResponse.HealthTypeSearchEntity> data) {
                        super.onListSuccess(data);
                        // An empty result shows the empty state and leaves entities empty.
                        if (data.size() == 0) {
                            showEmptyState(true);
                        } else {
                            entities.addAll(data);
                            // A new adapter is made for every successful search rather than
                            // updating the old one.
                            resultAdapter = new HealthSearchAdapter(
                                    HealthProjectSearchResultActivity.this, data);
                            resultAdapter.setKeyword(keyword);
                            recyclerView.setAdapter(resultAdapter);
                        }
                    }

                    @Override
                    public void onRetry() {
                        super.onRetry();
                        // Retry repeats the whole search, clearing entities again.
                        bindListeners();
                    }

                    @Override
                    public boolean shouldShowToast() {
                        // Toasts are turned off, so errors show only through the callback's
                        // handling on refreshView.
                        return false;
                    }
                }
        );
    }
}
