/*
 * Shows the folic survey as one radio group per question and saves the chosen options. The screen
 * has two modes. When EXTRA_FROM equals FROM_YSLQ, the filled-in survey is looked up by the
 * reservation id passed as "id"; otherwise it is looked up for the current user. If either lookup
 * returns an empty list, the blank survey is fetched and shown in editable form. Radio listeners
 * fill a map from question id to option id, and submitAnswers turns that map into comma-joined
 * strings for saveFolicSurvey.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqQuestion;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyYslqQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Callers put FROM_YSLQ under this key to choose the reservation-based lookup; any other
     * value, or none, chooses the user-based lookup.
     */
    public static String EXTRA_FROM = "YSLQ_QUESTION_FROM";
    public static String FROM_YSLQ = "YSLQ_QUESTION_FROM_YSLQ";

    private LinearLayout container;
    private Button nextButton;
    private PatientApi dataManager;

    private String from;

    private String reservationId;
    private YslqSubmitInfo.SurveyResultDto submitInfo = new YslqSubmitInfo.SurveyResultDto();
    /**
     * Holds one entry per question, because a new selection in the same group replaces the earlier
     * value under the question id.
     */
    private Map<String, String> answers = new HashMap<>();
    private List<YslqQuestion> questions = new ArrayList<>();

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        nextButton.setEnabled(true);
        from = getIntent().getStringExtra(EXTRA_FROM);
        reservationId = getIntent().getStringExtra("id");
        // The isEmpty check comes first, so a missing extra falls through to the user-based
        // lookup.
        if (!TextUtils.isEmpty(from) && from.equals(FROM_YSLQ)) {
            loadQuestionsById(reservationId);
        } else {
            loadQuestions();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next:
                submitAnswers();
                break;
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_yslq_appointment_3);
        container = (LinearLayout) findViewById(R.id.ll_container);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        dataManager = new PatientApi();
        titleBar.setTitle("叶酸问卷");
        nextButton.setText("保存");
        nextButton.setOnClickListener(this);
    }

    /**
     * Builds the question views; status "1" shows them read-only and hides the save button.
     */
    private void showQuestions(final List<YslqQuestion> questions, String status) {
        container.removeAllViews();
        for (int i = 0; i < questions.size(); i++) {
            final YslqQuestion question = questions.get(i);
            View root = View.inflate(this, R.layout.layout_yslq_question, null);
            TextView tv_question = (TextView) root.findViewById(R.id.tv_question);
            RadioGroup rg_options = (RadioGroup) root.findViewById(R.id.rg_options);
            // The listener is added before any button, so adding a pre-checked button through
            // RadioGroup.addView also fires it and records that option in answers.
            rg_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // option ids are question index * 100 + option index
                    answers.put(question.id, question.surveyOption.get(checkedId % 100).id);
                }
            });
            // A question with a null or empty option list still shows its text, but its group has
            // no buttons and it can never appear in answers.
            if (question.surveyOption != null && question.surveyOption.size() > 0) {
                for (int j = 0; j < question.surveyOption.size(); j++) {
                    RadioButton rb_option1 = (RadioButton) View.inflate(this, R.layout.layout_yslq_question_option, null);
                    rb_option1.setText(question.surveyOption.get(j).options);
                    rb_option1.setChecked(question.surveyOption.get(j).checkBox > 0);
                    // Ids encode question and option together, so the listener can recover the
                    // option with checkedId % 100. For example, question 2, option 3 gets id 203,
                    // and 203 % 100 gives option 3. This holds while a question has fewer than 100
                    // options.
                    rb_option1.setId(i * 100 + j);
                    rg_options.addView(rb_option1);

                    if ("1".equals(status)) {
                        rb_option1.setEnabled(false);
                        nextButton.setVisibility(View.GONE);
                        // The checked option gets the ic_rb_checked_enable drawable on its left
                        // side, so it still looks selected while the button is disabled.
                        if (rb_option1.isChecked()) {
                            ViewUtils.setCompoundDrawables(this, rb_option1, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
                        }
                    }
                }
            }
            tv_question.setText(question.question);
            container.addView(root);
        }
    }

    /**
     * Shows the survey filled in for the given reservation, or the blank survey if there is none.
     */
    private void loadQuestionsById(String reservationId) {
        // A null list leaves the screen as it is. Only an empty list falls back to the blank
        // survey.
        dataManager.checkFolicSurveyList(reservationId, new ViewCallback<YslqQuestion>(this) {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onListSuccess(List<YslqQuestion> data) {
                super.onListSuccess(data);
                if (data != null) {
                    if (data.isEmpty()) {
                        loadAnsweredQuestions();
                    } else {
                        questions.clear();
                        questions.addAll(data);
                        showQuestions(data, "1");
                    }
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // The retry reuses the same reservation id that the first request used.
                loadQuestionsById(reservationId);
            }
        });
    }

    /**
     * Shows the survey filled in by the current user, or the blank survey if there is none.
     */
    private void loadQuestions() {
        // Works the same way as loadQuestionsById, except the server picks the survey from the
        // signed-in user instead of a reservation.
        dataManager.checkFolicSurveyByUid(new ViewCallback<YslqQuestion>(this) {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onListSuccess(List<YslqQuestion> data) {
                super.onListSuccess(data);
                if (data != null) {
                    if (data.isEmpty()) {
                        loadAnsweredQuestions();
                    } else {
                        questions.clear();
                        questions.addAll(data);
                        showQuestions(data, "1");
                    }
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadQuestions();
            }
        });
    }

    /**
     * Shows the editable survey, or the empty state if there are no questions.
     */
    private void loadAnsweredQuestions() {
        // Status "2" is any value other than "1", so the options stay enabled and the save button
        // stays visible.
        dataManager.getFolicSurveyList(new ViewCallback<YslqQuestion>(MyYslqQuestionActivity.this) {
            @Override
            public void onListSuccess(List<YslqQuestion> data) {
                super.onListSuccess(data);
                if (data != null) {
                    if (data.isEmpty()) {
                        showEmptyState(true);
                    } else {
                        questions.clear();
                        questions.addAll(data);
                        showQuestions(data, "2");
                    }
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadAnsweredQuestions();
            }
        });
    }

    private void submitAnswers() {

        // Saving requires at least six answered questions. The count is fixed and does not depend
        // on questions.size().
        if (answers.size() < 6) {
            ViewUtils.showToast(this, "请完整填写问卷内容");
            return;
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Ids and values are added in the same loop, so their positions line up even though
        // HashMap order is not fixed. For example, {q1=a, q2=b} gives "q1,q2,…" and "a,b,…".
        for (String key : answers.keySet()) {
            ids.append(key + ",");
            values.append(answers.get(key) + ",");
        }
        // getUser() must return a signed-in user here, because its uid is read without a check.
        submitInfo.uid = UserManager.getInstance().getUser().uid;
        // Removes the trailing comma. The size check above ensures there is at least one comma to
        // remove.
        submitInfo.surveyIds = ids.substring(0, ids.length() - 1);
        submitInfo.answers = values.substring(0, values.length() - 1);
        // The reservation id is added only in reservation mode with a non-empty id; otherwise the
        // survey is saved for the user alone.
        if (!TextUtils.isEmpty(from) && from.equals(FROM_YSLQ) && !TextUtils.isEmpty(reservationId)) {
            submitInfo.reservationId = reservationId;
        }

        dataManager.saveFolicSurvey(submitInfo, new ToastCallback() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onSuccess(Object s) {
                super.onSuccess(s);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
