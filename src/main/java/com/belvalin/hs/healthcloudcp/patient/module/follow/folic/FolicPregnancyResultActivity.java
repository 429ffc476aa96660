/*
 * Collects the pregnancy outcome for one follow-up entry and saves it through FolicFollowupApi.
 * The entry arrives as the FOLIC_FOLLOW_ENTITY intent extra. initViews binds the form and builds
 * the pickers, and the picker callbacks write the chosen values into TextViews. Radio listeners
 * show either the delivery fields or the abortion date, depending on the answer. On submit,
 * validateForm reads the form back from those views into a new FolicFollowQuestionEntity, and only
 * when it passes does submit send it with the entry id and close the screen on success.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.folic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.wheelview.PickerSelector;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelPicker;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.FolicFollowupApi;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicFollowQuestionEntity;

public class FolicPregnancyResultActivity extends BaseActivity implements View.OnClickListener {
    private FolicFollowupApi service;
    /**
     * The factory's one listener receives results from both date pickers and from the delivery
     * type selector.
     */
    private PickerFactory pickerFactory;

    private RadioGroup pregnancyResultGroup;
    private TextView resultLabel;
    private RadioButton pregnantYesButton;
    private RadioButton pregnantNoButton;
    private RelativeLayout pregnancyResultLayout;

    private TextView deliveryTimeLabel;
    private TextView deliveryTimeView;
    private RelativeLayout deliveryTimeLayout;
    private WheelPicker deliveryTimePicker;

    private TextView abortionTimeLabel;
    private TextView abortionTimeView;
    private RelativeLayout abortionTimeLayout;
    private WheelPicker abortionTimePicker;

    private TextView deliveryTypeLabel;
    private TextView deliveryTypeView;
    private RelativeLayout deliveryTypeLayout;
    private PickerSelector deliveryTypePicker;

    private TextView bodyAbnormalLabel;
    private RadioButton bodyAbnormalYesButton;
    private RadioButton bodyAbnormalNoButton;
    private RadioGroup bodyAbnormalGroup;
    private RelativeLayout bodyAbnormalLayout;

    private TextView abnormalTypeLabel;
    private EditText abnormalTypeInput;
    private RelativeLayout abnormalTypeLayout;

    private Button submitButton;


    /**
     * The entry opened from the list; its id becomes the saved record id, so submit needs it to be
     * non-null.
     */
    private FolicFollowListResponse.FolicFollowEntity entity;

    /**
     * Built anew on every validateForm call and read by submit, so submit works only after
     * validateForm has passed.
     */
    private FolicFollowQuestionEntity question;

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        service = new FolicFollowupApi();
        // The key matches the extra that FolicFollowListActivity puts before it starts this
        // screen.
        entity = (FolicFollowListResponse.FolicFollowEntity) getIntent().getSerializableExtra("FOLIC_FOLLOW_ENTITY");

        titleBar.setTitle("妊娠结果");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void submit() {
        // recordId is the entry's id as text; for example, id 42 becomes "42".
        question.recordId = String.valueOf(entity.id);

        // The loading dialog opens in onStart and closes in onFinish. Only success finishes the
        // screen, so on any other outcome the form stays filled and can be submitted again.
        service.saveFollowUp(question, new ToastCallback() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(FolicPregnancyResultActivity.this);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                FolicPregnancyResultActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(FolicPregnancyResultActivity.this);
            }
        });
    }

    private boolean validateForm() {

        // A new entity on each call keeps answers from an earlier attempt out of this submission,
        // for example a defect type typed before switching to no.
        question = new FolicFollowQuestionEntity();

        // The rules depend on the pregnancy answer. Yes needs a delivery date and type, plus a
        // defect type when abnormal yes is checked; no needs an abortion date. With neither button
        // checked, no rule applies and true is returned with an empty entity.
        if (pregnantYesButton.isChecked()) {
            // The delivery date counts as unset when it is empty or still shows the 请选择
            // placeholder. The abortion date below is checked only for emptiness.
            if (TextUtils.isEmpty(deliveryTimeView.getText().toString()) || deliveryTimeView.getText().toString().equals("请选择")) {
                Toast.makeText(this, "请选择分娩日期", Toast.LENGTH_LONG).show();
                return false;
            }

            if (deliveryTypeView.getText().toString().isEmpty() || deliveryTypeView.getText().toString().equals("请选择")) {
                Toast.makeText(this, "请选择分娩类型", Toast.LENGTH_LONG).show();
                return false;
            }

            if (bodyAbnormalYesButton.isChecked()) {
                if (TextUtils.isEmpty(abnormalTypeInput.getText().toString())) {
                    Toast.makeText(this, "请选择畸形类型", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        } else if (pregnantNoButton.isChecked()) {
            if (TextUtils.isEmpty(abortionTimeView.getText().toString())) {
                Toast.makeText(this, "请选择流产日期", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Values are read back from the views' text, because the pickers keep their choice only as
        // displayed text.
        if (pregnantYesButton.isChecked()) {
            question.pregnancyStatus = "1";
            question.deliveryTime = deliveryTimeView.getText().toString();

            // The label chosen in the selector maps to a code; for example, picking 死产 sets
            // deliveryType to "1". Text that matches none of the three labels leaves deliveryType
            // unset.
            if (deliveryTypeView.getText().toString().equals("活产")) {
                question.deliveryType = "0";
            } else if (deliveryTypeView.getText().toString().equals("死产")) {
                question.deliveryType = "1";
            } else if (deliveryTypeView.getText().toString().equals("死胎")) {
                question.deliveryType = "2";
            }

            // With neither abnormal button checked, isBirthDefect stays unset; defectType is sent
            // only along with "1".
            if (bodyAbnormalYesButton.isChecked()) {
                question.isBirthDefect = "1";
                question.defectType = abnormalTypeInput.getText().toString();
            } else if (bodyAbnormalNoButton.isChecked()) {
                question.isBirthDefect = "0";
            }
        } else if (pregnantNoButton.isChecked()) {
            question.pregnancyStatus = "0";
            question.abortionDate = abortionTimeView.getText().toString();
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // The date rows only choose which WheelPicker to show after the switch. The delivery type
        // row shows its PickerSelector at once, because that picker is not a WheelPicker.
        WheelPicker picker = null;
        switch (v.getId()) {
            case R.id.btn_submit:
                // submit runs only after validateForm returns true, which also ensures question
                // has been built.
                if (validateForm()) {
                    submit();
                }
                break;
            case R.id.rl_delivery_time:
                picker = deliveryTimePicker;
                break;
            case R.id.rl_delivery_type:
                deliveryTypePicker.show();
                break;
            case R.id.rl_abortion_time:
                picker = abortionTimePicker;
                break;
        }
        if (picker != null) {
            picker.show();
        }
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_folic_follow_pregnancy);

        bindViews();

        pickerFactory = new PickerFactory();
        // Request codes 1 and 2 tag the two date pickers; onDateSelected matches them to decide
        // which view receives the date.
        deliveryTimePicker = pickerFactory.createDatePicker(this, 1);
        abortionTimePicker = pickerFactory.createDatePicker(this, 2);
        // The selector from getEducationPicker supplies the delivery type entries; the chosen
        // item's name becomes the text that validateForm maps to a code.
        deliveryTypePicker = pickerFactory.getEducationPicker(this);
        pickerFactory.setListener(new PickerFactory.PickerListener() {

            @Override
            public void onItemSelected(PickerSelector.PickerItem item) {
                super.onItemSelected(item);
                // Any item chosen through this listener is written to deliveryTypeView, since it
                // is the only PickerSelector on this screen.
                deliveryTypeView.setText(item.name);
            }

            @Override
            public void onDateSelected(int requestCode, String date, String time) {
                super.onDateSelected(requestCode, date, time);
                // A request code other than 1 or 2 leaves targetView null, so no view is written.
                TextView targetView = null;
                switch (requestCode) {
                    case 1:
                        targetView = deliveryTimeView;
                        break;
                    case 2:
                        targetView = abortionTimeView;
                        break;
                }
                if (targetView != null) {
                    targetView.setText(date);
                }
            }
        });
    }

    /**
     * Must run after setContentView, since every lookup reads the layout that initViews sets. The
     * clicks of each picker row go to onClick.
     */
    public void bindViews() {

        resultLabel = (TextView) findViewById(R.id.tv_pregnancy_result);

        pregnantYesButton = (RadioButton) findViewById(R.id.rg_pregnancy_result1);
        pregnantYesButton.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    // Yes shows the delivery fields and hides the abortion date. The abnormal type
                    // field is shown only if the abnormal yes button is checked.
                    abortionTimeLayout.setVisibility(View.GONE);
                    deliveryTimeLayout.setVisibility(View.VISIBLE);
                    deliveryTypeLayout.setVisibility(View.VISIBLE);
                    bodyAbnormalLayout.setVisibility(View.VISIBLE);
                    abnormalTypeLayout.setVisibility(bodyAbnormalYesButton.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Checking no hides every delivery field, including the defect input. Text already typed
        // stays in the EditText, but validateForm does not read it under a no answer.
        pregnantNoButton = (RadioButton) findViewById(R.id.rg_pregnancy_result2);
        pregnantNoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    abortionTimeLayout.setVisibility(View.VISIBLE);
                    deliveryTimeLayout.setVisibility(View.GONE);
                    deliveryTypeLayout.setVisibility(View.GONE);
                    bodyAbnormalLayout.setVisibility(View.GONE);
                    abnormalTypeLayout.setVisibility(View.GONE);
                }
            }
        });

        pregnancyResultGroup = (RadioGroup) findViewById(R.id.rg_pregnancy_result);
        pregnancyResultLayout = (RelativeLayout) findViewById(R.id.rl_pregnancy_result);

        deliveryTimeLabel = (TextView) findViewById(R.id.tv_delivery_time);
        deliveryTimeView = (TextView) findViewById(R.id.tv_delivery_time_select);
        deliveryTimeLayout = (RelativeLayout) findViewById(R.id.rl_delivery_time);
        deliveryTimeLayout.setOnClickListener(this);

        abortionTimeLabel = (TextView) findViewById(R.id.tv_abortion_time);
        abortionTimeView = (TextView) findViewById(R.id.tv_abortion_time_select);
        abortionTimeLayout = (RelativeLayout) findViewById(R.id.rl_abortion_time);
        abortionTimeLayout.setOnClickListener(this);

        deliveryTypeLabel = (TextView) findViewById(R.id.tv_delivery_type);
        deliveryTypeView = (TextView) findViewById(R.id.tv_delivery_type_select);
        deliveryTypeLayout = (RelativeLayout) findViewById(R.id.rl_delivery_type);
        deliveryTypeLayout.setOnClickListener(this);

        bodyAbnormalLabel = (TextView) findViewById(R.id.tv_body_abnormal);

        bodyAbnormalYesButton = (RadioButton) findViewById(R.id.rb_body_abnormal1);
        bodyAbnormalYesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The defect input is shown by the abnormal yes button. It is hidden by the
                    // abnormal no button and by the pregnancy no answer.
                    abnormalTypeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        bodyAbnormalNoButton = (RadioButton) findViewById(R.id.rb_body_abnormal2);
        bodyAbnormalNoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    abnormalTypeLayout.setVisibility(View.GONE);
                }
            }
        });

        bodyAbnormalGroup = (RadioGroup) findViewById(R.id.rg_body_abnormal);
        bodyAbnormalLayout = (RelativeLayout) findViewById(R.id.rl_body_abnormal);

        abnormalTypeLabel = (TextView) findViewById(R.id.tv_abnormal_type);
        abnormalTypeInput = (EditText) findViewById(R.id.et_abnormal_type);
        abnormalTypeLayout = (RelativeLayout) findViewById(R.id.rl_abnormal_type);

        submitButton = (Button) findViewById(R.id.btn_submit);
        // The submit button shares onClick with the three picker rows; the switch there tells them
        // apart by view id.
        submitButton.setOnClickListener(this);
    }

}
