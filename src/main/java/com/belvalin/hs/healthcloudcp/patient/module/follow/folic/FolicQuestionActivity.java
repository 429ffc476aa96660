/*
 * Runs a follow-up questionnaire screen with a three-month or six-month form, chosen by the record
 * passed in the intent or built from intent ids. Three date pickers write chosen dates into their
 * text fields, and the pregnancy radio buttons show or hide the two pregnancy-detail rows. On
 * submit, validateInput copies the form into a fresh questionEntity, submitQuestionnaire sends it,
 * and on success showFollowUpDialog uses the questionnaire type and pregnancy answer to either
 * offer an appointment screen or close. For six-month forms, answers from an earlier record are
 * pre-filled, and a layout listener hides the bottom area while the soft keyboard is open.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.folic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.FolicFollowupApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowQuestionEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicQuestionBeforeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.FolicFollowFinishEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd.MzjdAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq.YslqAppointActivity;

/**
 * Handles its own clicks: the three date rows and the submit button register this activity as
 * their click listener in initViews3.
 */
public class FolicQuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * View references bound in initViews3; onInitialize and the picker listener use them, so they
     * must be bound before either runs.
     */
    private TextView startTimeLabel;
    private TextView startTimeText;
    private RelativeLayout startTimeLayout;
    private LinearLayout nextLayout;
    private ScrollView scrollView;
    private TextView stopTimeLabel;
    private TextView stopTimeText;
    private RelativeLayout stopTimeLayout;
    private TextView dayLabel;
    private EditText dayInput;
    private RelativeLayout dayLayout;
    private TextView pregnancyLabel;
    private RadioButton pregnantYesRadio;
    private RadioButton pregnantNoRadio;
    private RadioGroup pregnancyRadioGroup;
    private RelativeLayout pregnancyLayout;
    private TextView afterMonthLabel;
    private EditText afterMonthInput;
    private RelativeLayout afterMonthLayout;
    private TextView lastMensesLabel;
    private TextView lastMensesText;
    private RelativeLayout lastMensesLayout;
    private Button submitButton;


    /**
     * One picker per date row, told apart by the type codes 1, 2 and 3 given to createDatePicker.
     */
    private WheelPicker startTimePicker;
    private WheelPicker stopTimePicker;
    private WheelPicker lastMensesPicker;
    private PickerFactory pickerFactory;

    private FolicFollowupApi repository;
    /**
     * Rebuilt on every validateInput call, then read by submitQuestionnaire and
     * showFollowUpDialog, so it holds the answers from the latest passing validation.
     */
    private FolicFollowQuestionEntity questionEntity;
    /**
     * Its questionnairesType decides the title, whether the stop-time row is shown and required,
     * whether earlier data loads, and which dialog follows a save.
     */
    private FolicFollowListResponse.FolicFollowEntity followEntity;

    /**
     * Taken from the intent extras and used only to build followEntity when no serialized record
     * was passed.
     */
    private int followId;
    private int followType;

    /**
     * Call only after validateInput returns true, since it sends questionEntity as built there.
     * The loading dialog opens in onStart and closes in onFinish. showFollowUpDialog runs only
     * from onSuccess, so a failed save leaves the form open for another try.
     */
    private void submitQuestionnaire() {
        repository.saveFollowUp(questionEntity, new ToastCallback() {


            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(FolicQuestionActivity.this);
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                showFollowUpDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(FolicQuestionActivity.this);
            }
        });
    }

    /**
     * Picks the dialog text and two button actions from followEntity.questionnairesType and the
     * saved ispregnant answer. Every confirm action starts an appointment screen, posts
     * FolicFollowFinishEvent and finishes. Every cancel action only finishes. For example, a type
     * 3 form with ispregnant "1" shows a dialog whose confirm opens MzjdAppointActivity.
     */
    private void showFollowUpDialog() {

        String contentStr;
        String confirmStr;
        String cancelStr;
        View.OnClickListener listener1;
        View.OnClickListener listener2;
        if (followEntity.questionnairesType == 6) {
            //6个月问卷
            if (questionEntity.ispregnant.equals("0")) {
                contentStr = "\u60a8\u5df2\u9886\u53d6\u53f6\u9178\u516d\u4e2a\u6708\u672a\u6000\u5b55\uff0c\u8bf7\u518d\u6b21\u7533\u8bf7\u9886\u53d6\u53f6\u9178\u3002";
                confirmStr = "\u53bb\u7533\u8bf7";
                cancelStr = "\u6682\u4e0d\u7533\u8bf7";
                listener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FolicQuestionActivity.this, YslqAppointActivity.class));
                        // Posted after the next screen is started and before finish, so the event
                        // goes out even though this activity is closing.
                        EventBus.getDefault().post(new FolicFollowFinishEvent());
                        finish();
                    }
                };
                listener2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
            } else if (questionEntity.ispregnant.equals("1")) {
                contentStr = "\u60a8\u5df2\u9886\u6000\u5b55\uff0c\u8bf7\u53bb\u9884\u7ea6\u5efa\u7acb\u6bcd\u5b50\u5065\u5eb7\u6863\u6848\u3002";
                confirmStr = "\u53bb\u5efa\u6863";
                cancelStr = "\u6682\u4e0d\u5efa\u6863";
                listener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FolicQuestionActivity.this, MzjdAppointActivity.class));
                        EventBus.getDefault().post(new FolicFollowFinishEvent());
                        finish();
                    }
                };
                listener2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
            } else {
                // A six-month answer other than "0" or "1" returns with no dialog and leaves the
                // activity open.
                return;
            }
        } else if (followEntity.questionnairesType == 3) {
            //3个月问卷
            if (questionEntity.ispregnant.equals("1")) {
                contentStr = "\u60a8\u5df2\u9886\u6000\u5b55\uff0c\u8bf7\u53bb\u9884\u7ea6\u5efa\u7acb\u6bcd\u5b50\u5065\u5eb7\u6863\u6848\u3002";
                confirmStr = "\u53bb\u5efa\u6863";
                cancelStr = "\u6682\u4e0d\u5efa\u6863";
                listener1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(FolicQuestionActivity.this, MzjdAppointActivity.class));
                        EventBus.getDefault().post(new FolicFollowFinishEvent());
                        finish();
                    }
                };
                listener2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
            } else {
                // A three-month form without a "1" answer closes straight away, with no dialog.
                finish();
                return;
            }

        } else {
            // Any other questionnaire type, such as the fallback type 30 when no extra was given,
            // shows no dialog and keeps the screen open.
            return;
        }

        // Passes the confirm text with listener1 and the cancel text with listener2.
        ViewUtils.showConfirmDialog(this, null, contentStr, confirmStr, listener1, cancelStr, listener2);
    }


    /**
     * Fetches the earlier record for this follow-up id and pre-fills the form. It is called only
     * for six-month forms.
     */
    private void loadBeforeData(int id) {
        repository.getFollowUpBeforeDetail(id, new ToastCallback<FolicQuestionBeforeEntity>() {
            @Override
            public void onSuccess(FolicQuestionBeforeEntity folicFollowQuestionEntity) {
                super.onSuccess(folicFollowQuestionEntity);
                // A null result leaves the form untouched.
                if (folicFollowQuestionEntity != null) {
                    String startTime = folicFollowQuestionEntity.startTime;
                    // The constant-first equals tolerates a null ispregnant. Only a "1" answer
                    // fills the pregnancy rows. Otherwise the radio keeps its default, which is
                    // yes from initViews3.
                    if ("1".equals(folicFollowQuestionEntity.ispregnant)) {
                        String afterMonth = folicFollowQuestionEntity.afterTakePregnantMonth;
                        String mensesTime = folicFollowQuestionEntity.lastPeriodTime;
                        pregnantYesRadio.setChecked(true);
                        afterMonthLayout.setVisibility(View.VISIBLE);
                        lastMensesLayout.setVisibility(View.VISIBLE);
                        afterMonthInput.setText(afterMonth);
                        lastMensesText.setText(mensesTime);
                    }
                    // The start time is copied whether or not the earlier answer was pregnant.
                    startTimeText.setText(startTime);
                }
            }

            // Adds nothing beyond the superclass handling.
            @Override
            public void onError(Exception exception) {
                super.onError(exception);
            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first gap, showing a long toast and
     * returning false. On success it copies every answer into a new entity and returns true.
     */
    private boolean validateInput(){
        // A new entity per attempt keeps fields from an earlier attempt, such as a previous
        // pregnancy month, from being sent again.
        questionEntity = new FolicFollowQuestionEntity();

        questionEntity.recordId = String.valueOf(followEntity.id);
        // A row counts as unset when it is empty or still shows the placeholder literal that the
        // pickers replace.
        if(TextUtils.isEmpty(startTimeText.getText().toString()) || startTimeText.getText().toString().equals("请选择")){
            Toast.makeText(this, "请选择开始服用时间", Toast.LENGTH_LONG).show();
            return false;
        }
        // The stop time is required, and stored, only for six-month forms, where its row is
        // visible.
        if(followEntity.questionnairesType == 6){
            if(TextUtils.isEmpty(stopTimeText.getText().toString()) || stopTimeText.getText().toString().equals("请选择")){
                Toast.makeText(this, "请选择停止服用时间", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if(TextUtils.isEmpty(dayInput.getText().toString())){
            Toast.makeText(this, "请输入天数", Toast.LENGTH_LONG).show();
            return false;
        }

        // The month and last-period fields are checked only while yes is selected, matching the
        // rows that are visible then.
        if(pregnantYesRadio.isChecked()){
            if(TextUtils.isEmpty(afterMonthInput.getText().toString())){
                Toast.makeText(this, "请填写服药后第几个月怀孕", Toast.LENGTH_LONG).show();
                return false;
            }
            if(TextUtils.isEmpty(lastMensesText.getText().toString()) || lastMensesText.getText().toString().equals("请选择")){
                Toast.makeText(this, "请选择末次月经时间", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        questionEntity.startTime = startTimeText.getText().toString();
        if(followEntity.questionnairesType == 6)
            questionEntity.endTime = stopTimeText.getText().toString();
        questionEntity.takeDay = dayInput.getText().toString();

        // The no branch is tried first. If neither button is checked, ispregnant is left
        // unassigned on the new entity.
        if(pregnantNoRadio.isChecked()){
            questionEntity.ispregnant = "0";
        }else if(pregnantYesRadio.isChecked()){
            questionEntity.ispregnant = "1";
            questionEntity.afterTakePregnantMonth = afterMonthInput.getText().toString();
            questionEntity.lastPeriodTime = lastMensesText.getText().toString();
        }

        // The integer type is sent as a string, for example 6 becomes "6".
        questionEntity.questionnairesType = String.valueOf(followEntity.questionnairesType);

        return true;
    }

    /**
     * Uses stopTimeLayout and titleBar, so the views must already be bound when this runs.
     */
    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // The defaults 1000 and 30 apply only when the extras are absent, and they matter only if
        // no serialized record was passed either.
        followId = getIntent().getIntExtra("id", 1000);
        followType = getIntent().getIntExtra("followType", 30);
        repository = new FolicFollowupApi();
        followEntity = (FolicFollowListResponse.FolicFollowEntity) getIntent().getSerializableExtra("FOLIC_FOLLOW_ENTITY");
        // Without a serialized record, a minimal entity is built from the id and type extras, so
        // later code can read followEntity.id and questionnairesType.
        if(followEntity == null) {
            try {
                followEntity = new FolicFollowListResponse.FolicFollowEntity();
                followEntity.id = followId;
                followEntity.questionnairesType = followType;
            } catch (Exception e) {
            }
        }
        if(followEntity != null) {
            if (followEntity.questionnairesType == 6) {
                titleBar.setTitle("六个月随访问卷");
                stopTimeLayout.setVisibility(View.VISIBLE);
                // Only six-month forms pre-fill from the earlier record, and they also show the
                // stop-time row.
                loadBeforeData(followEntity.id);
            } else if (followEntity.questionnairesType == 3) {
                titleBar.setTitle("三个月随访问卷");
                // Types other than 3 or 6 get no title, and the stop-time row keeps its layout
                // default.
                stopTimeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps each date row to its picker. Submit runs submitQuestionnaire only when validateInput
     * passes. Other ids leave picker null, so nothing is shown.
     */
    @Override
    public void onClick(View v) {
        WheelPicker picker = null;
        switch (v.getId()){
            case R.id.rl_start_time:
                picker = startTimePicker;
                break;
            case R.id.rl_stop_time:
                picker = stopTimePicker;
                break;
            case R.id.rl_last_menses:
                picker = lastMensesPicker;
                break;
            //btn_submit
            case R.id.btn_submit:
                if(validateInput())
                    submitQuestionnaire();
                break;
        }
        if(picker != null) {
            picker.show();
        }
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        // The layout must be set, and initViews3 must bind the text fields, before the picker
        // listener can write into them.
        setContentView(R.layout.activity_folic_follow_question);
        initViews3();
        pickerFactory = new PickerFactory();
        startTimePicker = pickerFactory.createDatePicker(this, 1);
        stopTimePicker = pickerFactory.createDatePicker(this, 2);
        lastMensesPicker = pickerFactory.createDatePicker(this, 3);
        // The picker type code says which field gets the date: 1 is start, 2 is stop and 3 is last
        // period. Any other code is ignored. The raw date string is stored, not displayDate, and
        // validateInput later sends it unchanged.
        pickerFactory.setListener(new PickerFactory.PickerListener(){
            @Override
            public void onDateSelected(int type, String date, String displayDate) {
                super.onDateSelected(type, date, displayDate);
                TextView tv = null;
                switch (type){
                    case 1:
                        tv = startTimeText;
                        break;
                    case 2:
                        tv = stopTimeText;
                        break;
                    case 3:
                        tv = lastMensesText;
                        break;
                }
                if(tv == null)return;
                tv.setText(date);
            }
        });
    }

    /**
     * Binds every view and wires the click, radio and keyboard listeners. Yes starts checked, so
     * both pregnancy-detail rows start visible.
     */
    public void initViews3(){
        startTimeLabel = (TextView) findViewById(R.id.tv_start_time);
        startTimeText = (TextView) findViewById(R.id.tv_start_time_select);
        startTimeLayout = (RelativeLayout) findViewById(R.id.rl_start_time);
        nextLayout = (LinearLayout) findViewById(R.id.ll_next);
        scrollView = (ScrollView) findViewById(R.id.sc_view);
        startTimeLayout.setOnClickListener(this);

        stopTimeLabel = (TextView) findViewById(R.id.tv_stop_time);
        stopTimeText = (TextView) findViewById(R.id.tv_stop_time_select);
        stopTimeLayout = (RelativeLayout) findViewById(R.id.rl_stop_time);
        stopTimeLayout.setOnClickListener(this);

        dayLabel = (TextView) findViewById(R.id.tv_day);
        dayInput = (EditText) findViewById(R.id.et_day);
        dayLayout = (RelativeLayout) findViewById(R.id.rl_day);

        pregnancyLabel = (TextView) findViewById(R.id.tv_is_pregnancy);
        pregnantYesRadio = (RadioButton) findViewById(R.id.rb_is_pregnancy1);
        pregnantYesRadio.setChecked(true);
        // Acts only when a button becomes checked. Yes shows the month and last-period rows, and
        // no hides them. Unchecking does nothing because the other button's listener handles that
        // change.
        pregnantYesRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    afterMonthLayout.setVisibility(View.VISIBLE);
                    lastMensesLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        pregnantNoRadio = (RadioButton) findViewById(R.id.rb_is_pregnancy2);
        pregnantNoRadio.setChecked(false);
        pregnantNoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    afterMonthLayout.setVisibility(View.GONE);
                    lastMensesLayout.setVisibility(View.GONE);
                }
            }
        });
        pregnancyRadioGroup = (RadioGroup) findViewById(R.id.rg_is_pregnancy);
        pregnancyLayout = (RelativeLayout) findViewById(R.id.rl_is_pregnancy);

        afterMonthLabel = (TextView) findViewById(R.id.tv_after_month);
        afterMonthInput = (EditText) findViewById(R.id.et_after_month);
        afterMonthLayout = (RelativeLayout) findViewById(R.id.rl_after_month);

        lastMensesLabel = (TextView) findViewById(R.id.tv_last_menses);
        lastMensesText = (TextView) findViewById(R.id.tv_last_menses_select);
        lastMensesLayout = (RelativeLayout) findViewById(R.id.rl_last_menses);
        lastMensesLayout.setOnClickListener(this);

        // Set here as well so the rows are visible from the start, because setChecked ran before
        // afterMonthLayout and lastMensesLayout were bound.
        afterMonthLayout.setVisibility(View.VISIBLE);
        lastMensesLayout.setVisibility(View.VISIBLE);


        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        // A layout change in the scroll view counts as the keyboard only when the bottom moves by
        // more than a third of the display height. For example, on a 1920-pixel display the
        // threshold is 640.
        int windowDisplayHeight = getWindowManager().getDefaultDisplay().getHeight();
        int keyboardDefaultHeight = windowDisplayHeight/3;//键盘高度
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Zero bottoms, as on the first layout pass, are skipped. If bottom goes from 1800
                // to 1000, the 800-pixel drop passes the 640 threshold and nextLayout becomes
                // invisible. A rise of the same size makes it visible again. Smaller shifts leave
                // it as it is.
                if ((oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyboardDefaultHeight))){//软键盘弹出
                    nextLayout.setVisibility(View.INVISIBLE);
                }else if((oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyboardDefaultHeight))){//软键盘收起
                    nextLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
