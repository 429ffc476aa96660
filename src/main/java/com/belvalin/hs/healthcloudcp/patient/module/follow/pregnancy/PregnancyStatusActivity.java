/*
 * Lets the user say whether a pregnancy follow-up is proceeding normally or has ended, then opens
 * the matching form. The follow-up id and period come from the intent. When the follow-up id is
 * missing, they fall back to the record id and type. The period chooses the title and whether the
 * second option means termination (periods 1–2) or delivery (period 3 and up). The chosen screen
 * receives the period and follow-up id. When any of them posts PregnancyFollowFinishEvent, onEvent
 * closes this screen too.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.event.PregnancyFollowFinishEvent;

public class PregnancyStatusActivity extends BaseActivity {
    private String title;
    private String recordId;
    private String pregnancyFollowId;
    /**
     * The follow-up period is kept as a number: 1 to 4 are week ranges, and 5 to 8 all mean over
     * 40 weeks.
     */
    private int period;//随访周期
    private int type;
    private RadioGroup stateGroup;
    private RadioButton normalButton;
    private RadioButton abortButton;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        recordId = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 3);
        period = getIntent().getIntExtra("period", 1);
        pregnancyFollowId = getIntent().getStringExtra("followDuringPregnancyId");
        // Without a follow-up id, the launch is treated as record-based. For example, id "r", type
        // 4 and no follow-up id give period 4 and follow-up id "r". That yields the title
        // 37-40周随访, the label 已分娩, and FinishPregnancyActivity when that option is picked.
        if (TextUtils.isEmpty(pregnancyFollowId)) {
            period = type;
            pregnancyFollowId = recordId;
        }
        // A period outside 1 to 8 matches no case, so title stays null.
        switch (period) {
            case 1:
                title = "16-20周随访";
                break;
            case 2:
                title = "21-24周随访";
                break;
            case 3:
                title = "28-36周随访";
                break;
            case 4:
                title = "37-40周随访";
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                title = "40周以上随访";
                break;
        }
        titleBar.setTitle(title);
        // The threshold 3 here must match the one in the listener below, so the label agrees with
        // the screen that opens.
        if (period < 3) {
            abortButton.setText("终止妊娠");
        }else {
            abortButton.setText("已分娩");
        }
    }

    /**
     * Receives the finish event from the forms opened here, so returning after a successful submit
     * skips this screen.
     */
    public void onEvent(PregnancyFollowFinishEvent event) {
        finish();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pregnancy_status);
        stateGroup = (RadioGroup) findViewById(R.id.rg_state);
        normalButton = (RadioButton) findViewById(R.id.rb_zcrs);
        abortButton = (RadioButton) findViewById(R.id.rb_zzrs);

        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent intent;
                // Only the two known radio ids start a screen. Any other id returns before the
                // follow-up id is added.
                switch (checkedId) {
                    case R.id.rb_zcrs:
                        intent = new Intent(PregnancyStatusActivity.this, PregnancyFollowNormalActivity.class)
                                .putExtra("period", period)
                                .putExtra("title", title);
                        break;
                    case R.id.rb_zzrs:
                        if (period < 3) {
                            // The type extra tells the form which kind of ending it is: 2 for
                            // termination, 3 for delivery.
                            intent = new Intent(PregnancyStatusActivity.this, StopPregnancyActivity.class).putExtra("period", period)
                                    .putExtra("type", 2);
                        }else {
                            intent = new Intent(PregnancyStatusActivity.this, FinishPregnancyActivity.class).putExtra("period", period)
                                    .putExtra("type", 3);

                        }
                        break;
                    default:
                        return;
                }
                startActivity(intent.putExtra("followDuringPregnancyId", pregnancyFollowId));

            }
        });

    }
}
