/*
 * Collects a reason for cancelling one appointment and submits it. The reason comes from one of
 * three preset radio labels or, when the other-reason radio is checked, from a free-text field
 * that is shown only then. On submit a non-empty reason is required. cancelType then picks either
 * the child-examination or the vaccine-reservation cancel call, and a true result posts
 * AppointCancelEvent and closes the screen.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.belvalin.hs.healthcloud.common.callback.LifecycleCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AppointCancelEvent;

public class MyAppointCancelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * appointId comes from the "key_id" extra. reason holds the last preset label picked and is
     * replaced by the typed text at submit time when the other radio is checked.
     */
    private String appointId;
    private String reason;
    private RadioButton reason1Radio;
    private RadioButton reason2Radio;
    private RadioButton reason3Radio;
    private RadioButton otherReasonRadio;
    private LinearLayout reasonLayout;
    private EditText reasonEdit;
    private TextView textNumView;
    private TextView submitButton;
    /**
     * This initial value is overwritten in onInitialize by the CANCLE_TYPE extra, which is null
     * when absent; submitCancel calls equals on it, so callers must pass the extra.
     */
    public String cancelType = "CANCLE_TYPE_YS";

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        appointId = this.getIntent().getStringExtra("key_id");
        cancelType = getIntent().getStringExtra("CANCLE_TYPE");

    }

    private void initViews7() {
        reason1Radio = (RadioButton) findViewById(R.id.rb_reason1);
        reason2Radio = (RadioButton) findViewById(R.id.rb_reason2);
        reason3Radio = (RadioButton) findViewById(R.id.rb_reason3);
        otherReasonRadio = (RadioButton) findViewById(R.id.rb_other_reason);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_cancel_reason);
        reasonEdit = (EditText) findViewById(R.id.et_cancel_reason);
        textNumView = (TextView) findViewById(R.id.tv_text_num);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        reason1Radio.setOnClickListener(this);
        reason2Radio.setOnClickListener(this);
        reason3Radio.setOnClickListener(this);
        otherReasonRadio.setOnClickListener(this);
        // The free-text area starts hidden and appears only after the other-reason radio is
        // tapped.
        reasonLayout.setVisibility(View.GONE);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_reason1:
                reason = reason1Radio.getText().toString();
                reasonLayout.setVisibility(View.GONE);
                break;

            case R.id.rb_reason2:
                reason = reason2Radio.getText().toString();
                reasonLayout.setVisibility(View.GONE);
                break;
            case R.id.rb_reason3:
                reason = reason3Radio.getText().toString();
                reasonLayout.setVisibility(View.GONE);
                break;
            case R.id.rb_other_reason:
                // reason is left as it was here; the typed text is read only on submit.
                reasonLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.btn_submit:

                // Example: picking the first preset, then Other, then typing "  late " submits
                // "late"; leaving the field blank trims to an empty string and checkReason stops
                // the submit.
                if (otherReasonRadio.isChecked()) {
                    reason = reasonEdit.getText().toString().trim();
                }

                if (checkReason()) {
                    submitCancel();
                }

                break;
        }

    }

    private boolean checkReason() {
        // isEmpty covers both null, when no radio has been picked yet, and an empty string; either
        // way a toast is shown instead of submitting.
        if (TextUtils.isEmpty(reason)) {
            ViewUtils.showToast((Context) this, "请输入取消原因");
            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_appoint_cancle);
        titleBar.setTitle("预约详情");
        // initViews7 assigns reasonEdit and textNumView, so it must run before the watcher below
        // is attached.
        initViews7();

        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over 20, e.g. five characters give "5/20"; this only
                // displays the count and does not cut the text.
                textNumView.setText(String.valueOf(s.length()) + "/" + String.valueOf(20));
            }
        });
    }

    private void submitCancel() {
        // A cancelType other than the two handled values sends nothing and leaves the screen open.
        if (cancelType.equals("CANCLE_TYPE_CHILD"))
            new PatientApi().cancelChildExamination(appointId, reason, new LifecycleCallback<Boolean>(MyAppointCancelActivity.this) {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    super.onSuccess(isSuccess);
                    // The null check avoids unboxing a null Boolean; a false or null result leaves
                    // the activity open with no event posted.
                    if (isSuccess != null && isSuccess) {
                        EventBus.getDefault().post(new AppointCancelEvent());
                        finish();
                    }
                }
            });
        else if (cancelType.equals("CANCLE_TYPE_YS"))
            new PatientApi().cancelVaccineReservation(appointId, reason, new LifecycleCallback<Boolean>(MyAppointCancelActivity.this) {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    super.onSuccess(isSuccess);
                    if (isSuccess != null && isSuccess) {
                        EventBus.getDefault().post(new AppointCancelEvent());
                        finish();
                    }
                }
            });
    }
}
