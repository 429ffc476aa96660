/*
 * Lists check reports from HealthRecordApi.getRisReport, filtered by a keyword and a start and end
 * date held in fields. Every trigger calls loadReports(0) and sends the current three filter
 * values: the first load, Enter in the search box, picking either date, and retry. Those fields
 * are the only state the requests share. While a request runs, the search box and both date views
 * are disabled, and onFinish re-enables them. The adapter is built on the first non-empty result
 * and is updated with setData after that.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.entity.CheckReportResponse;

public class CheckReportActivity extends BaseActivity implements View.OnClickListener {

    private BaseRecyclerView recyclerView;

    private CheckReportAdapter adapter;

    /**
     * Filters sent with every request. They start as empty strings; a blank search sets keyword to
     * null, and the dates hold the picker's infoText.
     */
    private String keyword = "";

    private String startDate = "";

    private String endDate = "";

    /**
     * Type 1 builds the start-date picker and type 2 the end-date picker; the listener below
     * branches on the same codes.
     */
    private PickerFactory dateSelector;

    private HealthRecordApi repository;

    private ClearEditText searchEdit;

    private TextView startDateView;

    private TextView endDateView;

    private RelativeLayout mainLayout;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        repository = new HealthRecordApi();
        // First load with empty filters. The callback is built with mainLayout, so initViews must
        // already have set it.
        loadReports(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_check_report);
        setupViews();
        titleBar.setTitle("检查报告");
    }

    private void setupViews() {
        recyclerView = (BaseRecyclerView) findViewById(R.id.check_report_recycler);
        dateSelector = new PickerFactory();
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        startDateView = (TextView) findViewById(R.id.tv_time_search_start);
        endDateView = (TextView) findViewById(R.id.tv_time_search_end);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter starts a search, so one press does not fire twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Input is trimmed, so "  x ray " is sent as "x ray". An all-space entry trims
                    // to empty and is sent as null, not as an empty string.
                    String kw = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(kw)) {
                        keyword = kw;
                    } else {
                        keyword = null;
                    }
                    loadReports(0);
                }
                // Returning false leaves the key event unconsumed, so the edit text still handles
                // Enter itself.
                return false;
            }
        });

        endDateView.setOnClickListener(this);
        startDateView.setOnClickListener(this);

        dateSelector.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onDateSelected(int pickerType, String infoText, String busiText) {
                super.onDateSelected(pickerType, infoText, busiText);
                // busiText is ignored; infoText is both stored as the filter and shown. The
                // request starts before the label changes, but both use the same value.
                if (1 == pickerType) {
                    startDate = infoText;
                    loadReports(0);

                    startDateView.setText(infoText);
                } else if (2 == pickerType){
                    endDate = infoText;
                    loadReports(0);

                    endDateView.setText(infoText);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_time_search_start:
                dateSelector.createDatePicker(this, 1).show();
                break;
            case R.id.tv_time_search_end:
                dateSelector.createDatePicker(this, 2).show();
                break;
        }
    }

    private void loadReports(final int refreshType) {
        // refreshType is only forwarded to ViewCallback with mainLayout, and every call in this
        // screen passes 0.
        repository.getRisReport(keyword, startDate, endDate, new ViewCallback<CheckReportResponse>(mainLayout, refreshType) {
            @Override
            public void onStart() {
                super.onStart();
                // The filters are locked while the request runs, so they cannot change between
                // sending and rendering.
                searchEdit.setEnabled(false);
                startDateView.setEnabled(false);
                endDateView.setEnabled(false);
            }

            @Override
            public void onSuccess(CheckReportResponse reportListResponse) {
                super.onSuccess(reportListResponse);
                // An empty list shows the empty state and returns without touching the adapter.
                if (reportListResponse.isListEmpty()) {
                    showEmptyState(true);
                    return;
                }

                // The first non-empty result creates and attaches the adapter; later results only
                // replace its data, so the RecyclerView keeps one adapter.
                if (null == adapter) {
                    adapter = new CheckReportAdapter(CheckReportActivity.this, reportListResponse.getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setData(reportListResponse.getList());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                searchEdit.setEnabled(true);
                startDateView.setEnabled(true);
                endDateView.setEnabled(true);
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }

            @Override
            public void onRetry() {
                // A retry re-sends whatever filters are stored at that moment.
                super.onRetry();
                loadReports(0);
            }
        });
    }
}
