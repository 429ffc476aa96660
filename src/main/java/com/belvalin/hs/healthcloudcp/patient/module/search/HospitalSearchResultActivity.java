/*
 * Shows hospital search results. keyword3 (the term), fromType and the present and permanent
 * street filters are sent to PatientApi.checkHospitalListByInfo, and each reply is merged into
 * searchResponse. onInitialize loads page 0 with the "kw" extra, and later searches arrive through
 * doSearch from the base class. The first successful reply creates the HospitalAdapter over
 * searchResponse's list; later replies call replaceData with the index returned by refresh.
 * Tapping a row opens the appointment screen that matches fromType.
 */
package com.belvalin.hs.healthcloudcp.patient.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalSearchResponse;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.HospitalAdapter;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine.VaccineAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq.YslqAppointActivity;

import java.util.HashMap;
import java.util.Map;

public class HospitalSearchResultActivity extends BaseSearchResultActivity {

    /**
     * Holds the "from" extra. It picks the appointment screen on tap and is also sent with every
     * query.
     */
    private String fromType;//入口标记
    private String presentStreet;//现住地址
    private String permanentStreet;//户籍地址
    /**
     * The term actually sent to the server: the "kw" extra at first, then whatever doSearch
     * receives.
     */
    private String keyword3;

    private PatientApi searchService;
    private HospitalSearchResponse searchResponse;//数据结果
    private HospitalAdapter resultAdapter;//适配器


    @Override
    protected void setupRecyclerView(BaseRecyclerView recyclerView) {
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                if (searchResponse != null && searchResponse.getList() != null) {
                    // The position indexes searchResponse's list directly. That matches the rows
                    // because the adapter was built over that same list.
                    HospitalEntity hospitalEntity = searchResponse.getList().get(position);
                    Intent intent = null;
                    if ("1".equals(fromType)) {
                        //疫苗接种
                        intent = new Intent(HospitalSearchResultActivity.this, VaccineAppointActivity.class);
                    } else if ("4".equals(fromType)) {
                        //儿童预防接种
                        intent = new Intent(HospitalSearchResultActivity.this, VaccineAppointActivity.class);
                    } else if ("2".equals(fromType)) {
                        //育龄妇女
                        intent = new Intent(HospitalSearchResultActivity.this, YslqAppointActivity.class);
                    } else if ("3".equals(fromType)) {
                        //门诊急诊
                        intent = new Intent(HospitalSearchResultActivity.this, MzjdAppointActivity.class);
                    } else {
                        // Any other fromType, including null, makes a tap do nothing.
                        return;
                    }
                    intent.putExtra("hospital", hospitalEntity);
                    intent.putExtra("pos", "1");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        fromType = getIntent().getStringExtra("from");
        presentStreet = getIntent().getStringExtra("presentStreet");
        permanentStreet = getIntent().getStringExtra("permanentStreet");
        keyword3 = getIntent().getStringExtra("kw");
        searchResponse = new HospitalSearchResponse();
        searchService = new PatientApi();
        // Relies on refreshView, which the callback in loadPage uses, having been found in
        // initViews.
        loadPage(0);
    }

    @Override
    protected void doSearch(String keyText, int page) {
        // Keeps the base class's parameter map in step with the current term.
        extraParams.put("kw", keyText);
        keyword3 = keyText;
        if (resultAdapter != null) {
            resultAdapter.setKeyword(keyText);
        }
        loadPage(page);
    }

    @Override
    protected Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        // A null or empty keyword is stored as an empty string rather than null.
        params.put("kw", TextUtils.isEmpty(keyword) ? "" : keyword);
        return params;
    }

    private void loadPage(final int page) {
        //添加分页
        HashMap<String, String> params = null;
        // Only load-more (page 2) sends the paging parameters from the last reply. Pages 0 and 1
        // send null and start from the beginning.
        if (page == 2) {
            params = searchResponse.more_params;
        }

        searchService.checkHospitalListByInfo(fromType, keyword3, permanentStreet, presentStreet, params, new ViewCallback<HospitalSearchResponse>(refreshView, page) {
            @Override
            public void onSuccess(HospitalSearchResponse resp) {
                super.onSuccess(resp);
                // refresh merges resp according to page and returns the index that replaceData
                // takes along with the updated list.
                int index = searchResponse.refresh(page, resp);
                if (resultAdapter == null) {
                    // Created on the first successful reply only, bound to searchResponse's list.
                    resultAdapter = new HospitalAdapter(HospitalSearchResultActivity.this, keyword3, searchResponse.getList());
                    recyclerView.setAdapter(resultAdapter);
                } else {
                    resultAdapter.replaceData(searchResponse.getList(), index);
                }
                if (searchResponse.isListEmpty()) {
                    showEmptyState(true);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Page 2 came from the footer, so its load-more indicator is ended; pages 0 and 1
                // end the header refresh.
                if (page == 2) {
                    refreshView.finishLoadMore();
                } else {
                    refreshView.finishRefresh();
                }
                // Load-more is offered only while the last merged reply reports more data.
                refreshView.setLoadMoreEnable(searchResponse.more);
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry always restarts from page 0.
                loadPage(0);
            }
        });

    }
}
