/*
 * Shows one folic-acid follow-up questionnaire in detail. It receives the list entry through an
 * intent extra and uses that entry's id to fetch the full questionnaire. bindDetail then fills the
 * text fields and sets row visibility in layered passes. The pregnancy answer sets a first layout.
 * A questionnaire type of "3", or a missing pregnancy status, then hides the pregnancy-outcome
 * rows regardless. bindDetail writes to fields that findViews sets, so the views must be found
 * before the fetched result is bound.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myfollow;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.FolicFollowupApi;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowQuestionEntity;

public class FolicFollowDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only its id is used, as the key for the detail request.
     */
    private FolicFollowListResponse.FolicFollowEntity entity;
    private TextView tvName;
    private TextView tvTime;

    private TextView tvStartTime;
    private LinearLayout llEndTime;
    private TextView tvEndTime;
    private TextView tvDays;
    private TextView tvIsPregnancy;
    private LinearLayout llIsPregnancy;
    private TextView tvWorkingTime;

    private TextView tvLastMenses;
    private LinearLayout llLastMenses;

    private TextView tvPregnancyResult;
    private LinearLayout llPregnancyResult;

    private TextView tvAbortionDate;
    private LinearLayout llAbortionDate;

    private TextView tvPregnancyType;
    private LinearLayout llPregnancyType;
    private TextView tvBodyAbnormal;
    private LinearLayout llBodyAbnormal;
    private TextView tvBodyAbnormalType;
    private LinearLayout llBodyAbnormalType;
    private LinearLayout llMsg;
    private FolicFollowupApi repository;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        repository = new FolicFollowupApi();
        // The key matches the one the list screen puts; a missing extra leaves entity null and
        // loadDetail would fail on entity.id.
        entity = (FolicFollowListResponse.FolicFollowEntity) getIntent().getSerializableExtra("FOLIC_FOLLOW_ENTITY");
        titleBar.setTitle("随访详情");
        loadDetail();
    }

    /**
     * questionnairesType, ispregnant, deliveryType and isBirthDefect are compared with
     * field.equals, so they must be non-null when reached. pregnancyStatus is compared as
     * "1".equals(...), which accepts null.
     */
    public void bindDetail(FolicFollowQuestionEntity followQuestionEntity) {
        tvName.setText(followQuestionEntity.userName);
        tvTime.setText(followQuestionEntity.fillTime);
        tvStartTime.setText(followQuestionEntity.startTime);
        // Only type "6" shows the end-time row; every other type hides it.
        if (followQuestionEntity.questionnairesType.equals("6")) {
            llEndTime.setVisibility(View.VISIBLE);
            tvEndTime.setText(followQuestionEntity.endTime);
        } else {
            llEndTime.setVisibility(View.GONE);
        }
        // takeDay is prefixed to 天, e.g. 30 gives "30天".
        tvDays.setText(followQuestionEntity.takeDay + "天");
        tvIsPregnancy.setText(followQuestionEntity.ispregnant.equals("1") ? "是" : "否");
        // The pregnant branch shows the month-after-dosing line, last period and outcome row; the
        // outcome value then picks delivery or abortion rows.
        if (followQuestionEntity.ispregnant.equals("1")) {
            tvWorkingTime.setVisibility(View.VISIBLE);
            tvWorkingTime.setText("服药后第" + followQuestionEntity.afterTakePregnantMonth + "个月怀孕");
            llLastMenses.setVisibility(View.VISIBLE);
            tvLastMenses.setText(followQuestionEntity.lastPeriodTime);
            llPregnancyResult.setVisibility(View.VISIBLE);

            // Any pregnancyStatus other than "1", null included, shows 流产 here; the later checks
            // may hide this row again.
            tvPregnancyResult.setText("1".equals(followQuestionEntity.pregnancyStatus) ? "分娩" : "流产");

            if ("1".equals(followQuestionEntity.pregnancyStatus)) {
                llAbortionDate.setVisibility(View.GONE);
                llPregnancyType.setVisibility(View.VISIBLE);
                llBodyAbnormal.setVisibility(View.VISIBLE);
                // The defect-type row is made visible here, then decided again at the
                // isBirthDefect check below.
                llBodyAbnormalType.setVisibility(View.VISIBLE);
                // "0" shows 活产, "1" shows 死产, and any other value shows 死胎 (the codes the outcome form sends).
                tvPregnancyType.setText(followQuestionEntity.deliveryType.equals("0") ? "活产" : followQuestionEntity.deliveryType.equals("1") ? "死产" : "死胎");
                tvBodyAbnormal.setText(followQuestionEntity.isBirthDefect.equals("1") ? "有" : "无");
                if (followQuestionEntity.isBirthDefect.equals("1")) {
                    llBodyAbnormalType.setVisibility(View.VISIBLE);
                    tvBodyAbnormalType.setText(followQuestionEntity.defectType);
                } else {
                    llBodyAbnormalType.setVisibility(View.GONE);
                }
            } else {
                tvAbortionDate.setText(followQuestionEntity.abortionDate);
                llAbortionDate.setVisibility(View.VISIBLE);
                llPregnancyType.setVisibility(View.GONE);
                llBodyAbnormal.setVisibility(View.GONE);
                llBodyAbnormalType.setVisibility(View.GONE);
            }
        } else {
            tvWorkingTime.setVisibility(View.GONE);
            llLastMenses.setVisibility(View.GONE);
            llPregnancyResult.setVisibility(View.GONE);
            llAbortionDate.setVisibility(View.GONE);
            llPregnancyType.setVisibility(View.GONE);
            llBodyAbnormal.setVisibility(View.GONE);
            llBodyAbnormalType.setVisibility(View.GONE);
        }
        // For questionnaire type "3", all outcome rows are hidden even when pregnant, overriding
        // the branch above; the month line and last period stay visible.
        if (followQuestionEntity.questionnairesType.equals("3")) {
            llPregnancyResult.setVisibility(View.GONE);
            llAbortionDate.setVisibility(View.GONE);
            llPregnancyType.setVisibility(View.GONE);
            llBodyAbnormal.setVisibility(View.GONE);
            llBodyAbnormalType.setVisibility(View.GONE);
        }
        // Covers the literal text "null" as well as null or empty. Example: ispregnant "1" with
        // pregnancyStatus "null" first shows 流产 and the abortion-date row; this pass hides them
        // again.
        if ("null".equals(followQuestionEntity.pregnancyStatus) || TextUtils.isEmpty(followQuestionEntity.pregnancyStatus)) {
            llPregnancyResult.setVisibility(View.GONE);
            llAbortionDate.setVisibility(View.GONE);
            llPregnancyType.setVisibility(View.GONE);
            llBodyAbnormal.setVisibility(View.GONE);
            llBodyAbnormalType.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_folic_follow_detail);
        findViews();
    }

    /**
     * A null result shows the empty state instead of binding, so bindDetail never receives null
     * from here.
     */
    public void loadDetail() {
        repository.getFollowUpDetailById(entity.id, new ViewCallback<FolicFollowQuestionEntity>(this) {
            @Override
            public void onSuccess(FolicFollowQuestionEntity data) {
                super.onSuccess(data);
                if (data == null) {
                    showEmptyState(true);
                } else {
                    bindDetail(data);
                }
            }
        });
    }

    /**
     * Must run after setContentView, since each lookup searches the current content view.
     */
    public void findViews() {
        tvName = (TextView) findViewById(R.id.txt_name);
        tvTime = (TextView) findViewById(R.id.txt_time);
        tvStartTime = (TextView) findViewById(R.id.txt_start_time);
        llEndTime = (LinearLayout) findViewById(R.id.ll_end_time);
        tvEndTime = (TextView) findViewById(R.id.txt_end_time);
        tvDays = (TextView) findViewById(R.id.txt_days);
        tvIsPregnancy = (TextView) findViewById(R.id.txt_is_pregnancy);
        tvWorkingTime = (TextView) findViewById(R.id.txt_working_time);
        llIsPregnancy = (LinearLayout) findViewById(R.id.ll_is_pregnancy);
        tvLastMenses = (TextView) findViewById(R.id.txt_last_menses);
        llLastMenses = (LinearLayout) findViewById(R.id.ll_last_menses);

        tvPregnancyResult = (TextView) findViewById(R.id.txt_is_pregnancy_result);
        llPregnancyResult = (LinearLayout) findViewById(R.id.ll_pregnancy_result);

        tvAbortionDate = (TextView) findViewById(R.id.txt_is_pregnancy_false_time);
        llAbortionDate = (LinearLayout) findViewById(R.id.ll_pregnancy_false_time);

        tvPregnancyType = (TextView) findViewById(R.id.txt_pregnancy_type);
        llPregnancyType = (LinearLayout) findViewById(R.id.ll_pregnancy_type);
        tvBodyAbnormal = (TextView) findViewById(R.id.txt_body_abnormal);
        llBodyAbnormal = (LinearLayout) findViewById(R.id.ll_body_abnormal);
        tvBodyAbnormalType = (TextView) findViewById(R.id.txt_body_abnormal_type);
        llBodyAbnormalType = (LinearLayout) findViewById(R.id.ll_body_abnormal_type);

        llMsg = (LinearLayout) findViewById(R.id.ll_msg);

    }
}
