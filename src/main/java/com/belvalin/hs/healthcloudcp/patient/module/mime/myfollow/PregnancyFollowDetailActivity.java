/*
 * Shows one pregnancy follow-up record as a read-only form. `onInitialize` takes the record from
 * the launching intent, or builds one from its id, hospital and type extras, sets the title and
 * calls `loadDetail`. `loadDetail` fetches the detail through
 * `FolicFollowupApi.checkPregnancyInfo`. On success, `showDetail` inflates one of three layouts
 * chosen by the record's type and fills it from the returned answers, with every input disabled.
 * It then appends that layout to `contentLayout`, which `initViews` assigns. For type 1, the
 * answers come from a question list shown through `PregnancyFollowQuestionAdapter` in a recycler
 * view.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myfollow;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.FolicFollowupApi;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowDetailEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowStopFinishData;
import com.belvalin.hs.healthcloudcp.patient.view.LineEditText;

public class PregnancyFollowDetailActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rgStopPregnancy;
    private RadioGroup rgFinishPregnancy;
    private RadioButton rbOptions1;
    private RadioButton rbOptions2;
    private RadioButton rbOptions3;
    private LinearLayout llTime;
    private EditText editText;
    private View line;
    private LineEditText etHospital;
    private TextView tvTime;
    private Button btnNext;
    private LinearLayout contentLayout;
    private BaseRecyclerView recyclerView;
    /**
     * Type code read from the intent. It is used only when no serialized record is passed, to fill
     * the fallback record's type.
     */
    private int msgType;
    private PregnancyFollowQuestionAdapter adapter;
    private String hospitalId;

    private String recordId;
    private FolicFollowupApi repository;
    /**
     * Record whose type, id and hospital id decide the title, the request and the layout. All
     * later steps read these values from here, not from the loose extras.
     */
    private PregnancyFollowEntity followEntity;
    private LinearLayout llMalformationType;
    private FrameLayout flNext;
    private RadioButton rbOption1;
    private RadioButton rbOption2;
    private RadioGroup rgMalformation;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pregnancy_follow_detail);
        // Every detail layout is added to this container. The error path in `loadDetail` also
        // checks its child count to decide on the empty state.
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // Missing extras give type 0 and null strings. Type 0 matches no title case and no branch
        // in `showDetail`, so nothing would be shown.
        msgType = getIntent().getIntExtra("msgType", 0);
        hospitalId = getIntent().getStringExtra("hospitalId");
        recordId = getIntent().getStringExtra("id");
        repository = new FolicFollowupApi();

        followEntity = (PregnancyFollowEntity) getIntent().getSerializableExtra("item_entity");
        // A passed-in record takes priority. The extras are copied into a new record only when the
        // intent carries none.
        if (followEntity == null) {
            followEntity = new PregnancyFollowEntity();
            followEntity.type = msgType;
            followEntity.hospitalId = hospitalId;
            followEntity.id = recordId;
        }
        // Only types 1, 2 and 3 set a title; any other value keeps whatever title the bar already
        // has.
        switch (followEntity.type) {
            case 1:
                titleBar.setTitle("正常妊娠");
                break;
            case 2:
                titleBar.setTitle("终止妊娠");
                break;
            case 3:
                titleBar.setTitle("已分娩");
                break;
        }

        loadDetail();
    }

    public void loadDetail() {
        // The request uses the record's id and hospital id. The result comes back through the
        // `ViewCallback` bound to this activity, and its `super.onSuccess` runs first.
        repository.checkPregnancyInfo(followEntity.id, followEntity.hospitalId, new ViewCallback<PregnancyFollowDetailEntity>(this) {
            @Override
            public void onSuccess(PregnancyFollowDetailEntity object) {
                super.onSuccess(object);
                // A null body goes straight to the empty state.
                if (object != null) {
                    // Any exception while building the views is printed. If nothing was added to
                    // the content area, the empty state is shown; content already added stays.
                    try {
                        showDetail(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (contentLayout.getChildCount() == 0) {
                            showEmptyState(true);
                        }
                    }
                } else {
                    showEmptyState(true);
                }
            }
        });
    }

    /**
     * Builds one type-specific view and adds it to `contentLayout` without clearing it first. Each
     * call therefore appends another view.
     */
    public void showDetail(PregnancyFollowDetailEntity item) {
        if (followEntity.type == 1) {
            View view = getLayoutInflater().inflate(R.layout.activity_pregnancy_follow_normal, null);
            recyclerView = (BaseRecyclerView) view.findViewById(R.id.recycler_view);
            // The adapter is built only on the first call. It is attached to the recycler of the
            // view inflated in that call.
            if (adapter == null) {
                adapter = new PregnancyFollowQuestionAdapter(this, item.questionDtoList);
                recyclerView.setAdapter(adapter);
            }
            contentLayout.addView(view);

        } else if (followEntity.type == 2) {
            View view = getLayoutInflater().inflate(R.layout.activity_pregnancy_stop, null);
            rgStopPregnancy = (RadioGroup) view.findViewById(R.id.rg_stop_pregnancy);
            llTime = (LinearLayout) view.findViewById(R.id.ll_time);
            editText = (EditText) view.findViewById(R.id.et_time);
            line = view.findViewById(R.id.line);
            rbOptions1 = (RadioButton) view.findViewById(R.id.rb_options_1);
            rbOptions2 = (RadioButton) view.findViewById(R.id.rb_options_2);
            rbOptions3 = (RadioButton) view.findViewById(R.id.rb_options_3);
            // The three stop options are display-only. Selection comes from the answer codes
            // below, not from user input.
            rbOptions1.setEnabled(false);
            rbOptions2.setEnabled(false);
            rbOptions3.setEnabled(false);
            // Each answer must have non-null `answer` and `questionId`, and the list itself must
            // be non-null. A null here throws before `addView`, so `loadDetail` finds the content
            // empty and shows the empty state.
            for (PregnancyFollowStopFinishData.QAEntity entity : item.answerDtoList) {
                // The answer code is tested before the question id. An entry with answer
                // 1000000001 checks the first option even if its question id is 10000001.
                if (entity.answer.equals("1000000001")) {
                    rbOptions1.setChecked(true);
                    ViewUtils.setCompoundDrawables(PregnancyFollowDetailActivity.this, rbOptions1, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
                } else if (entity.questionId.equals("10000001")) {
                    // The time answer is shown as plain centered text: the row and divider become
                    // visible, and the field takes a flat background.
                    llTime.setVisibility(View.VISIBLE);
                    editText.setText(entity.answer);
                    line.setVisibility(View.VISIBLE);
                    editText.setBackgroundResource(R.color.bc1);
                    // Fresh wrap-content params centered horizontally replace the field's layout
                    // params from the inflated layout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    editText.setLayoutParams(params);

                    // `Context.getColor(int)` exists only from API 23. Older devices take the
                    // colour through `Resources.getColor`.
                    if (DeviceUtils2.getSdkInt(PregnancyFollowDetailActivity.this) < 23) {
                        editText.setTextColor(getResources().getColor(R.color.tc1));
                    } else {
                        editText.setTextColor(getColor(R.color.tc1));
                    }
                } else if (entity.answer.equals("1000000002")) {
                    rbOptions2.setChecked(true);
                    ViewUtils.setCompoundDrawables(PregnancyFollowDetailActivity.this, rbOptions2, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
                } else if (entity.answer.equals("1000000003")) {
                    rbOptions3.setChecked(true);
                    ViewUtils.setCompoundDrawables(PregnancyFollowDetailActivity.this, rbOptions3, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
                }
            }
            // The view is added before the notice page loads, so the answers appear even while the
            // page is still loading.
            contentLayout.addView(view);

            WebView webView = (WebView) view.findViewById(R.id.wv_notice);
            webView.setVisibility(View.VISIBLE);

            // The notice URL is read from the shared app configuration at display time.
            webView.loadUrl(AppConfigManager.getInstance().getCommon().terminalPregnancyRequirementsUrl);

        } else if (followEntity.type == 3) {
            View view = getLayoutInflater().inflate(R.layout.activity_pregnancy_finish, null);
            LinearLayout llNotice = (LinearLayout) view.findViewById(R.id.ll_notice);
            TextView txtNoticeContent = (TextView) view.findViewById(R.id.txt_notice_content);
            editText = (EditText) view.findViewById(R.id.et_malformation_type);
            line = view.findViewById(R.id.line);
            llMalformationType = (LinearLayout) view.findViewById(R.id.ll_malformation_type);

            flNext = (FrameLayout) view.findViewById(R.id.fl_next);

            rgFinishPregnancy = (RadioGroup) view.findViewById(R.id.rg_finish_pregnancy);
            // This lookup goes through the activity's own view tree, unlike the other lookups,
            // which search the inflated `view`.
            rgMalformation = (RadioGroup) findViewById(R.id.rg_malformation);
            rbOption1 = (RadioButton) view.findViewById(R.id.rb_option1);
            rbOption2 = (RadioButton) view.findViewById(R.id.rb_option2);
            rbOptions1 = (RadioButton) view.findViewById(R.id.rb_options_1);
            rbOptions2 = (RadioButton) view.findViewById(R.id.rb_options_2);
            rbOptions3 = (RadioButton) view.findViewById(R.id.rb_options_3);
            rbOptions1.setEnabled(false);
            rbOptions2.setEnabled(false);
            rbOptions3.setEnabled(false);
            rbOption1.setEnabled(false);
            rbOption2.setEnabled(false);

            tvTime = (TextView) view.findViewById(R.id.tv_time);
            llTime = (LinearLayout) view.findViewById(R.id.ll_time);
            // The time field is disabled and recoloured so it reads as display text, not as a
            // tappable picker.
            tvTime.setEnabled(false);
            tvTime.setTextColor(getResources().getColor(R.color.tc4));

            etHospital = (LineEditText) view.findViewById(R.id.et_hospital);
            etHospital.setEnabled(false);
            btnNext = (Button) view.findViewById(R.id.btn_next);
            // Entries are matched by question id; the malformation answer (question 20000011) by
            // its yes/no code, which checks its own button and clears the other.
            for (PregnancyFollowStopFinishData.QAEntity entity : item.answerDtoList) {
                // Question 2000001 selects one of three options by its answer code. Code
                // 2000001001 also reveals the notice row with a fixed message.
                if (entity.questionId.equals("2000001")) {
                    if (entity.answer.equals("2000001001")) {
                        rbOptions1.setChecked(true);
                        ViewUtils.setCompoundDrawables(PregnancyFollowDetailActivity.this, rbOptions1, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
                        llNotice.setVisibility(View.VISIBLE);
                        txtNoticeContent.setText("请您及时到社区卫生服务中心办理儿童免疫接种本和儿童保健记录本");
                    } else if (entity.answer.equals("2000001002")) {
                        rbOptions2.setChecked(true);
                        ViewUtils.setCompoundDrawables(PregnancyFollowDetailActivity.this, rbOptions2, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
                    } else if (entity.answer.equals("2000001003")) {
                        rbOptions3.setChecked(true);
                        ViewUtils.setCompoundDrawables(PregnancyFollowDetailActivity.this, rbOptions3, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
                    }
                } else if (entity.questionId.equals("2000002")) {
                    // Answers to questions 2000002 and 2000003 are shown as-is as the time and the
                    // hospital.
                    tvTime.setText(entity.answer);
                } else if (entity.questionId.equals("2000003")) {
                    etHospital.setContent(entity.answer);
                } else if (entity.answer.equals("2000001101")) {
                    rbOption1.setChecked(true);
                    rbOption2.setChecked(false);
                } else if (entity.answer.equals("2000001100")) {
                    rbOption2.setChecked(true);
                    rbOption1.setChecked(false);
                } else if (entity.questionId.equals("200000111")) {
                    llMalformationType.setVisibility(View.VISIBLE);
                    editText.setText(entity.answer);
                    editText.setEnabled(false);
                    line.setVisibility(View.VISIBLE);
                    editText.setBackgroundResource(R.color.bc1);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    editText.setLayoutParams(params1);
                    if (DeviceUtils2.getSdkInt(PregnancyFollowDetailActivity.this) < 23) {
                        editText.setTextColor(getResources().getColor(R.color.tc1));
                    } else {
                        editText.setTextColor(getColor(R.color.tc1));
                    }
                }
            }
            contentLayout.addView(view);

        }
    }

    /**
     * The switch has no cases, so any click passed here has no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    /**
     * Only delegates to the base class; the data is not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


}
