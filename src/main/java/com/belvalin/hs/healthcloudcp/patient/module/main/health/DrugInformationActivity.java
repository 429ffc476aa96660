/*
 * Lists medication records from HealthRecordApi.getMedicinalInfo, filtered by keyword and a start
 * and end date. Every trigger calls loadDrugs(0) with the current filter fields: the first load,
 * Enter in the search box, either date picker, and retry. While a request runs, the search box and
 * date views are disabled, and onFinish re-enables them. onInitialize sets the title and builds
 * the callback with mainLayout, so titleBar and the views must be ready before it runs.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.entity.DrugInfoResponse;

public class DrugInformationActivity extends BaseActivity implements View.OnClickListener {

    private DrugHospitalAdapter adapter;

    private BaseRecyclerView recyclerView;

    private HealthRecordApi repository;

    private ClearEditText searchEdit;

    /**
     * Filters sent with each request. They start as empty strings; keyword becomes null after a
     * blank search, and the dates come from the picker's infoText.
     */
    private String keyword = "";

    private String startDate = "";

    private String endDate = "";

    private TextView startDateView;

    private TextView endDateView;

    /**
     * Type 1 makes the start-date picker and type 2 the end-date picker; the listener below
     * branches on the same codes.
     */
    private PickerFactory dateSelector;

    private LinearLayout drugInformationLayout;

    private RelativeLayout mainLayout;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("用药信息");
        repository = new HealthRecordApi();
        // First load, using the initial empty filters.
        loadDrugs(0);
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

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_drug_information);
        drugInformationLayout = (LinearLayout) findViewById(R.id.drug_information);
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        recyclerView = (BaseRecyclerView) findViewById(R.id.drug_recycler);
        dateSelector = new PickerFactory();
        searchEdit = (ClearEditText) findViewById(R.id.title_edit);
        startDateView = (TextView) findViewById(R.id.tv_time_search_start);
        endDateView = (TextView) findViewById(R.id.tv_time_search_end);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is handled only at key-up, so one press starts one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String kw = searchEdit.getText().toString().trim();
                    // For example, "  aspirin " is sent as "aspirin", and "   " trims to empty and
                    // is sent as null.
                    if (!TextUtils.isEmpty(kw)) {
                        keyword = kw;
                    } else {
                        keyword = null;
                    }
                    loadDrugs(0);
                }
                // false leaves the event unconsumed.
                return false;
            }
        });

        endDateView.setOnClickListener(this);
        startDateView.setOnClickListener(this);

        dateSelector.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onDateSelected(int pickerType, String infoText, String busiText) {
                // busiText is unused. infoText is stored, the list reloads, then the label shows
                // the same text.
                super.onDateSelected(pickerType, infoText, busiText);
                if (1 == pickerType) {
                    startDate = infoText;
                    loadDrugs(0);

                    startDateView.setText(infoText);
                } else if (2 == pickerType){
                    endDate = infoText;
                    loadDrugs(0);

                    endDateView.setText(infoText);
                }
            }
        });
    }

    private void loadDrugs(final int refreshType) {
        // Every call here passes refreshType 0; it is only forwarded to ViewCallback with
        // mainLayout.
        repository.getMedicinalInfo(keyword, startDate, endDate, new ViewCallback<DrugInfoResponse>(mainLayout, refreshType) {
            @Override
            public void onStart() {
                super.onStart();
                // The filters stay locked while the request runs, so they match what was sent;
                // onFinish unlocks them.
                searchEdit.setEnabled(false);
                startDateView.setEnabled(false);
                endDateView.setEnabled(false);
            }

            @Override
            public void onSuccess(DrugInfoResponse drugInfoResponse) {
                super.onSuccess(drugInfoResponse);
                // Empty results show the empty state and return without touching the adapter.
                if (drugInfoResponse.isListEmpty()) {
                    showEmptyState(true);
                    return;
                }

                // The adapter is created once, on the first non-empty result; later results
                // replace its data.
                if (null == adapter) {
                    adapter = new DrugHospitalAdapter(DrugInformationActivity.this, drugInfoResponse.getList());
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setData(drugInfoResponse.getList());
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
                // A retry re-sends with the filters stored at that moment.
                super.onRetry();
                loadDrugs(0);
            }
        });
    }
}
