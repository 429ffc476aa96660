/*
 * Shows the patient's lab inspection reports with a keyword filter, a start-date filter and an
 * end-date filter. loadPage sends the current filters to HealthRecordApi.getLisReport and shows
 * the single response: the empty state when it holds no items, otherwise an adapter that is made
 * once and updated after that. Entering a keyword or picking either date reloads the list. The
 * inputs are disabled until the request finishes.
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
import com.belvalin.hs.healthcloudcp.patient.entity.InspectionReportResponse;

public class InspectionReportActivity extends BaseActivity implements View.OnClickListener {

    private BaseRecyclerView recyclerView;

    private InspectionReportAdapter adapter;

    private HealthRecordApi api;

    private PickerFactory timeHelper;

    private ClearEditText searchEdit;

    private TextView startTimeView;

    private TextView endTimeView;

    private String keyword = "";

    private String startTime = "";

    private String endTime = "";

    /**
     * The container handed to ViewCallback for its state display. It is read when loadPage builds
     * the callback, so it must be bound before the first load.
     */
    private RelativeLayout mainLayout;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        api = new HealthRecordApi();
        // The callbacks use searchEdit and the date views, so these must already be bound when
        // this first load runs.
        loadPage(0);
    }

    /**
     * <加载检验报告列表>
     */
    private void loadPage(final int refreshState) {

        api.getLisReport(keyword, startTime, endTime,
                new ViewCallback<InspectionReportResponse>(mainLayout, refreshState) {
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
                    public void onSuccess(final InspectionReportResponse dataResponse) {
                        super.onSuccess(dataResponse);
                        // Each response replaces the whole list, because no earlier page is kept.
                        if (dataResponse.isListEmpty()) {
                            showEmptyState(true);
                        } else if (adapter == null) {
                            adapter = new InspectionReportAdapter(InspectionReportActivity.this, dataResponse.getList());
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setData(dataResponse.getList());
                        }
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
                        // A retry repeats the same request with the current filters.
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
                timeHelper.createDatePicker(InspectionReportActivity.this, 1).show();
                break;
            case R.id.tv_time_search_end:
                timeHelper.createDatePicker(InspectionReportActivity.this, 2).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_inspection_report);
        titleBar.setTitle("检验报告");
        initViews6();
    }

    /**
     * Binds the list, search box, date views and container, then wires the keyword and date
     * handlers.
     */
    private void initViews6() {
        recyclerView = (BaseRecyclerView) findViewById(R.id.inspection_report_recycler);

        timeHelper = new PickerFactory();
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        startTimeView = (TextView) findViewById(R.id.tv_time_search_start);
        endTimeView = (TextView) findViewById(R.id.tv_time_search_end);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP runs one search per Enter press.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(InspectionReportActivity.this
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
                // Stores the chosen date in the matching filter, reloads and shows the date in its
                // view.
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
