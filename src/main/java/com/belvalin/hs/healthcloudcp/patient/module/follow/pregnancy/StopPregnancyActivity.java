/*
 * Collects how a pregnancy ended early and submits it through savePregnancy. stopData is built in
 * onInitialize. It always holds the reason answer and, only for the first option, a dated time
 * answer. The radio listener sets the reason and adds or removes the time row. The date picker
 * fills the time answer. submit checks these answers before sending. On success it posts
 * PregnancyFollowFinishEvent, opens the terminalPregnancyRequirementsUrl from the app config and
 * closes.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.api.PregnancyFollowApi;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowStopFinishData;
import com.belvalin.hs.healthcloudcp.patient.entity.event.PregnancyFollowFinishEvent;

public class StopPregnancyActivity extends BaseActivity implements View.OnClickListener {
    private RadioGroup optionGroup;
    private FrameLayout nextContainer;
    private Button submitButton;
    private LinearLayout timeLayout;
    private EditText timeInput;

    /**
     * This request body collects the answer entries. Its followDuringPregnancyId is set only at
     * submit time.
     */
    private PregnancyFollowStopFinishData stopData;

    /**
     * Holds the index of the checked radio option (0 to 2). Only option 0 requires a date.
     */
    private int selectedOption;

    private PregnancyFollowStopFinishData.QAEntity reasonEntry;
    /**
     * A fresh time entry is created each time option 1 is checked. It joins stopData's answers
     * only after a date is picked.
     */
    private PregnancyFollowStopFinishData.QAEntity timeEntry;
    private String followId;

    private void submit() {
        // Before any option is checked, reasonEntry.answer has not been set here, so the submit is
        // blocked with a toast.
        if (TextUtils.isEmpty(reasonEntry.answer)) {
            ViewUtils.showToast(this, "请选择终止妊娠类型");
            return;
        }
        if (timeEntry != null) {
            // timeEntry keeps its last value after options 2 or 3 are picked, so selectedOption is
            // what limits the date requirement to option 1.
            if (TextUtils.isEmpty(timeEntry.answer) && selectedOption == 0) {
                ViewUtils.showToast(this, "请选择流产时间");
                return;
            }
        }

        if (stopData != null) {
            stopData.followDuringPregnancyId = followId;
        }

        new PregnancyFollowApi().savePregnancy(stopData, new ToastCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                EventBus.getDefault().post(new PregnancyFollowFinishEvent());
                // The browser page is opened before finish, so it appears after this screen
                // closes, and the finish event has already closed PregnancyStatusActivity.
                IntentUtil.openUrl(StopPregnancyActivity.this, AppConfigManager.getInstance().getCommon().terminalPregnancyRequirementsUrl);
                StopPregnancyActivity.this.finish();
            }
        });
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        titleBar.setTitle("终止妊娠");
        submitButton.setEnabled(true);
        submitButton.setText("提交");

        int period = getIntent().getIntExtra("period", 1);
        followId = getIntent().getStringExtra("followDuringPregnancyId");

        // The reason entry is added once here. Later changes only reassign its answer, so it is
        // never duplicated.
        stopData = new PregnancyFollowStopFinishData();
        stopData.pregnancyPeriod = period;

        reasonEntry = new PregnancyFollowStopFinishData.QAEntity();
        reasonEntry.questionId = "1000000";
        stopData.answerDtoList.add(reasonEntry);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_time:
                PickerFactory factory = new PickerFactory();
                factory.createDatePicker(this, 1).show();
                factory.setListener(new PickerFactory.PickerListener() {
                    @Override
                    public void onDateSelected(int mode, String date, String timestamp) {
                        super.onDateSelected(mode, date, timestamp);
                        timeInput.setText(timestamp);
                        timeEntry.answer = timestamp;
                        if (!stopData.answerDtoList.contains(timeEntry)) {
                            stopData.answerDtoList.add(timeEntry);
                        }
                    }
                });
                break;
            case R.id.btn_next:
                submit();
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pregnancy_stop);
        optionGroup = (RadioGroup) findViewById(R.id.rg_stop_pregnancy);
        nextContainer = (FrameLayout) findViewById(R.id.fl_next);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeInput = (EditText) findViewById(R.id.et_time);
        // The footer container is shown so the submit button inside it is visible.
        nextContainer.setVisibility(View.VISIBLE);

        submitButton = (Button) findViewById(R.id.btn_next);
        submitButton.setOnClickListener(this);

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Switching options first removes the previous time entry from the answers.
                    // For option 1, a new empty entry replaces it and the date field becomes
                    // clickable, so a date picked before a switch is not kept.
                    case R.id.rb_options_1:
                        selectedOption = 0;
                        reasonEntry.answer = "1000000001";
                        stopData.answerDtoList.remove(timeEntry);
                        timeEntry = new PregnancyFollowStopFinishData.QAEntity();
                        timeEntry.questionId = "10000001";
                        timeLayout.setVisibility(View.VISIBLE);
                        timeInput.setOnClickListener(StopPregnancyActivity.this);

                        break;
                    case R.id.rb_options_2:
                        selectedOption = 1;
                        reasonEntry.answer = "1000000002";
                        stopData.answerDtoList.remove(timeEntry);
                        // Options 2 and 3 hide and clear the date field. This leaves only the
                        // reason entry in the answers.
                        timeLayout.setVisibility(View.GONE);
                        timeInput.setText("");
                        break;
                    case R.id.rb_options_3:
                        selectedOption = 2;
                        reasonEntry.answer = "1000000003";
                        stopData.answerDtoList.remove(timeEntry);
                        timeInput.setText("");
                        timeLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }
}
