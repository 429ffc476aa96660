/*
 * Shows a single questionnaire entry, but only when the server reports that the user has a folic
 * reservation. Otherwise it shows the empty state. initViews sets the layout, creates the
 * PatientApi and starts the check. onInitialize adds the click listener, and tapping the entry
 * opens MyYslqQuestionActivity.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;

public class MyQuestionnaireActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout questionnaireLayout;
    private PatientApi dataManager;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // The same listener handles every click, and onClick tells the sources apart by view id.
        questionnaireLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MyQuestionnaireActivity.this.finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Only the questionnaire row is handled; any other id is ignored.
            case R.id.ll_yswj:
                startActivity(new Intent(MyQuestionnaireActivity.this, MyYslqQuestionActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        titleBar.setTitle("我的问卷");
        setContentView(R.layout.activity_my_questionnaire);
        questionnaireLayout = (LinearLayout) findViewById(R.id.ll_yswj);
        dataManager = new PatientApi();
        checkQuestionnaire();
    }

    private void checkQuestionnaire() {
        // The Boolean result decides visibility. True shows the entry; false hides it and turns on
        // the base activity's empty state.
        dataManager.hasFolicReservation(new ViewCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean s) {
                super.onSuccess(s);
                if (s) {
                    questionnaireLayout.setVisibility(View.VISIBLE);
                } else {
                    showEmptyState(true);
                    questionnaireLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry runs the whole check again with a new callback.
                checkQuestionnaire();
            }
        });
    }
}
