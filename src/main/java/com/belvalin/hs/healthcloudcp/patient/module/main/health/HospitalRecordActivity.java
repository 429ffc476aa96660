/*
 * Shows the patient's hospitalization history with a keyword filter, a start-date filter and an
 * end-date filter. loadPage sends the current filters to HealthRecordApi.getHospitalizationInfo.
 * The results are folded into one HospitalRecordListResponse, which also carries the paging cursor
 * (more_params) and the more flag. Changing any filter reloads from the first page.
 * Pull-to-load-more fetches the next page using the cursor from the previous response. The inputs
 * are disabled while a request is running.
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
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalRecordListResponse;
import com.belvalin.hs.healthcloudcp.patient.module.record.HospitalRecordAdapter;

import java.util.HashMap;

public class HospitalRecordActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private HospitalRecordAdapter adapter;
    /**
     * Holds every loaded page across calls, plus the cursor and more flag for the next page.
     */
    private HospitalRecordListResponse listResponse;
    private HealthRecordApi api;
    private PickerFactory timeHelper;
    private ClearEditText searchEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * The filters start empty. An empty search later sets keyword to null.
     */
    private String keyword = "";
    private String startTime = "";
    private String endTime = "";

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        api = new HealthRecordApi();
        listResponse = new HospitalRecordListResponse();

        // The callbacks use searchEdit and the date views, so these must already be bound when
        // this first load runs.
        loadPage(0);
    }

    /**
     * <加载住院史列表>
     *
     * @param refreshState 0 首次加载，1 下拉刷新，2 加载更多
     */
    private void loadPage(final int refreshState) {
        // States 0 and 1 send an empty cursor to get the first page. State 2 sends the cursor from
        // the last response to get the next page.
        HashMap cursorMap = new HashMap();
        if (refreshState == 2) {
            cursorMap = listResponse.more_params;
        }

        api.getHospitalizationInfo(keyword, startTime, endTime, cursorMap,
                new ViewCallback<HospitalRecordListResponse>(refreshView, refreshState) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Disabling the inputs stops the filters from changing while a request is
                        // running. onFinish turns them back on.
                        searchEdit.setEnabled(false);
                        startTimeView.setEnabled(false);
                        endTimeView.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(final HospitalRecordListResponse dataResponse) {
                        super.onSuccess(dataResponse);

                        // Merges the new response into the kept list according to refreshState
                        // before anything reads the list.
                        listResponse.refresh(refreshState, dataResponse);
                        if (listResponse.getList().size() == 0) {
                            showEmptyState(true);
                        } else if (adapter == null) {
                            adapter = new HospitalRecordAdapter(HospitalRecordActivity.this, listResponse.getList());
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setData(listResponse.getList());
                        }
                        // Load-more is allowed only while the server reports more pages.
                        refreshView.setLoadMoreEnable(listResponse != null && listResponse.more);
                        // Ends the pull gesture that started the request. State 0 has no gesture,
                        // so nothing is finished.
                        if (refreshState == 2)
                            refreshView.finishLoadMore();
                        else if (refreshState == 1) refreshView.finishRefresh();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        searchEdit.setEnabled(true);
                        startTimeView.setEnabled(true);
                        endTimeView.setEnabled(true);
                    }

                    @Override
                    public void onRetry() {
                        super.onRetry();
                        // A retry always reloads from the first page, whatever state failed.
                        loadPage(0);
                    }

                    @Override
                    public boolean shouldShowToast() {
                        return false;
                    }
                });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_time_search_start:
                // The ids 1 (start) and 2 (end) are matched again in onDateSelected.
                timeHelper.createDatePicker(HospitalRecordActivity.this, 1).show();
                break;
            case R.id.tv_time_search_end:
                timeHelper.createDatePicker(HospitalRecordActivity.this, 2).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_hospital_record);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_hospital_record);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_hosital_record);
        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadPage(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadPage(2);
            }
        });
        // Both pull gestures start off. Load-more is turned back on by a response that reports
        // more pages.
        refreshView.setLoadMoreEnable(false);
        refreshView.setRefreshEnable(false);
        titleBar.setTitle("住院史");
        timeHelper = new PickerFactory();
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        startTimeView = (TextView) findViewById(R.id.tv_time_search_start);
        endTimeView = (TextView) findViewById(R.id.tv_time_search_end);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP runs one search per Enter press, not one for the down
                // and one for the up event.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(HospitalRecordActivity.this
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String txtContent = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(txtContent)) {
                        keyword = txtContent;
                    } else {
                        // A blank search box clears the keyword filter.
                        keyword = null;
                    }
                    loadPage(0);
                }
                // Returns false so the edit field still handles the key itself.
                return false;
            }
        });
        endTimeView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        timeHelper.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onDateSelected(int which, String date, String dateText) {
                super.onDateSelected(which, date, dateText);
                // Stores the chosen date in the matching filter, reloads from the first page and
                // shows the date in its view.
                if (1 == which) {
                    startTime = date;
                    loadPage(0);
                    startTimeView.setText(date);
                } else if (2 == which) {
                    endTime = date;
                    loadPage(0);
                    endTimeView.setText(date);
                }

            }
        });
    }
}
