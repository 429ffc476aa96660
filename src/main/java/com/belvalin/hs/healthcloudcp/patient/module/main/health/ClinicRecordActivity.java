/*
 * Shows outpatient visit records from HealthRecordApi.getOutpatientInfo, filtered by keyword and a
 * date range, with pull-down refresh and paged load-more. loadRecords takes a refreshType: 1 for
 * pull-down, 2 for load-more, and 0 for everything else (first load, a new search, a new date,
 * retry). Each response goes to recordListResponse.refresh with that type, and the adapter always
 * shows recordListResponse's list, not the raw page. Load-more is enabled only when the latest
 * response reports more.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.entity.ClinicRecordListResponse;
import com.belvalin.hs.healthcloudcp.patient.module.record.ClinicRecordAdapter;

public class ClinicRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onInitialize before the first request. It must exist before any response arrives,
     * because onSuccess calls refresh on it and load-more reads its more_params.
     */
    private ClinicRecordListResponse recordListResponse;

    private ClinicRecordAdapter adapter;

    private PullToRefreshView refreshView;

    private BaseRecyclerView recyclerView;

    private HealthRecordApi repository;

    private ClearEditText searchEdit;

    private String keyword = "";

    private String startDate = "";

    private String endDate = "";

    private TextView startDateView;

    private TextView endDateView;

    private PickerFactory dateSelector;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        repository = new HealthRecordApi();
        recordListResponse = new ClinicRecordListResponse();
        loadRecords(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_clinic_record);
        titleBar.setTitle("就诊信息");

        refreshView = (PullToRefreshView) findViewById(R.id.pull_clinic_record);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_clinic_record);
        // Pull-down maps to refreshType 1 and load-more to 2; loadRecords uses these codes to
        // choose the paging parameter and which finish call to make.
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadRecords(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadRecords(2);
            }
        });
        // Both gestures start off. Load-more is later switched on from the response's more flag;
        // pull-down is never re-enabled here.
        refreshView.setLoadMoreEnable(false);
        refreshView.setRefreshEnable(false);
        dateSelector = new PickerFactory();
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        startDateView = (TextView) findViewById(R.id.tv_time_search_start);
        endDateView = (TextView) findViewById(R.id.tv_time_search_end);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String kw = searchEdit.getText().toString().trim();
                    // A blank or all-space search sends null as keyword, while the initial value
                    // is an empty string.
                    if (!TextUtils.isEmpty(kw)) {
                        keyword = kw;
                    } else {
                        keyword = null;
                    }
                    loadRecords(0);

                }
                // false leaves the Enter event unconsumed for the edit text's own handling.
                return false;
            }
        });

        endDateView.setOnClickListener(this);
        startDateView.setOnClickListener(this);

        dateSelector.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onDateSelected(int pickerType, String infoText, String busiText) {
                super.onDateSelected(pickerType, infoText, busiText);
                // Type 1 sets the start date and type 2 the end date. Each stores infoText,
                // reloads from the first page with type 0, then shows the text.
                if (1 == pickerType) {
                    startDate = infoText;
                    loadRecords(0);

                    startDateView.setText(infoText);
                } else if (2 == pickerType) {
                    endDate = infoText;
                    loadRecords(0);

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

    private void loadRecords(final int refreshType) {
        // more_params is sent only for load-more; types 0 and 1 send null and so ask for the first
        // page. For example, the first load sends null, then a load-more sends the more_params
        // kept from the previous response.
        repository.getOutpatientInfo(keyword, startDate, endDate, refreshType == 2 ? recordListResponse.more_params : null, new ViewCallback<ClinicRecordListResponse>(refreshView, refreshType) {
            @Override
            public void onStart() {
                super.onStart();
                searchEdit.setEnabled(false);
                startDateView.setEnabled(false);
                endDateView.setEnabled(false);
            }

            @Override
            public void onSuccess(ClinicRecordListResponse records) {
                super.onSuccess(records);
                // refresh gets both the type and the new page. Everything after this reads
                // recordListResponse, so what refresh keeps decides what the list shows.
                recordListResponse.refresh(refreshType, records);
                // An empty list shows the empty state but does not return, so the load-more flag
                // and finish calls below still run.
                if (recordListResponse.getList().size() == 0) {
                    showEmptyState(true);

                } else {
                    if (null != recordListResponse) {
                        if (null == adapter) {
                            adapter = new ClinicRecordAdapter(ClinicRecordActivity.this, recordListResponse.getList());
                            recyclerView.setAdapter(adapter);
                        }
                        // setData runs even right after the adapter is created, so the adapter
                        // always ends up holding the current list.
                        adapter.setData(recordListResponse.getList());
                    }
                }

                // Load-more stays on only while the latest response sets more; a response without
                // it turns load-more off.
                refreshView.setLoadMoreEnable(null != recordListResponse && recordListResponse.more);
                // 2: load more, 1: pull-down refresh
                if (refreshType == 2) {
                    // Only the gesture that started the request is finished; a type-0 load makes
                    // neither call.
                    refreshView.finishLoadMore();
                } else if (refreshType == 1) {
                    refreshView.finishRefresh();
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
            public void onRetry() {
                super.onRetry();
                // A retry restarts from the first page with type 0 and the stored filters, even
                // when a load-more failed.
                loadRecords(0);
            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

}
