/*
 * Collects the answers to a delivery questionnaire and submits them with the follow-up id taken
 * from the launching intent. initViews binds the views and listeners. onInitialize then creates
 * the shared PregnancyFollowStopFinishData with three fixed question entries (type, time,
 * hospital). The listeners write answers straight into those entries, so they must not fire before
 * onInitialize has run. Choosing the first delivery type adds a malformation question and, if that
 * is answered yes, a malformation-type question; the other types remove both. validateInput checks
 * the entries in a fixed order and, once all pass, calls submitFollowStop, which saves the data
 * and posts a PregnancyFollowFinishEvent.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.api.PregnancyFollowApi;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowStopFinishData;
import com.belvalin.hs.healthcloudcp.patient.entity.event.PregnancyFollowFinishEvent;
import com.belvalin.hs.healthcloudcp.patient.view.LineEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 已分娩
 */
public class FinishPregnancyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout timeLayout;
    private TextView timeText;
    private RelativeLayout selectTimeLayout;
    private TextView selectTimeText;
    private LineEditText hospitalEdit;
    private Button nextButton;
    private FrameLayout nextContainer;
    private ScrollView rootScrollView;

    private LinearLayout timeItemLayout;
    private LinearLayout hospitalItemLayout;
    private EditText hospitalNameEdit;

    private RadioGroup malformationGroup;
    private RadioButton malformationYesButton;
    private RadioButton malformationNoButton;
    private LinearLayout malformationTypeLayout;
    private EditText malformationTypeEdit;

    private RadioGroup finishGroup;
    private PickerFactory timePicker;
    /**
     * Request body shared by every listener; answerDtoList holds the QAEntity objects themselves,
     * so setting an entity's answer changes what is submitted without adding it again.
     */
    private PregnancyFollowStopFinishData stopFinishData;

    /**
     * Fixed entries created once in onInitialize and added to answerDtoList there; no code removes
     * them.
     */
    private PregnancyFollowStopFinishData.QAEntity typeEntity;
    private PregnancyFollowStopFinishData.QAEntity timeEntity;
    private PregnancyFollowStopFinishData.QAEntity hospitalNameEntity;

    /**
     * Optional entries: validateInput requires an answer for each only while it is non-null, and
     * resetMalformationAnswers nulls both and removes them from the request.
     */
    private PregnancyFollowStopFinishData.QAEntity malformationEntity;
    private PregnancyFollowStopFinishData.QAEntity malformationTypeEntity;

    private String followDuringPregnancyId;

    /**
     * Filled asynchronously by loadHospitalNames and used as the item list for the
     * malformation-type picker; a picker opened before that request returns is given an empty
     * list.
     */
    private ArrayList<String> hospitalNames = new ArrayList<>();

    @Override
    @SuppressLint("WrongViewCast")
    protected void initViews() {
        setContentView(R.layout.activity_pregnancy_finish);
        nextContainer = (FrameLayout) findViewById(R.id.fl_next);
        rootScrollView = (ScrollView) findViewById(R.id.root_view);

        nextContainer.setVisibility(View.VISIBLE);
        finishGroup = (RadioGroup) findViewById(R.id.rg_finish_pregnancy);
        timeText = (TextView) findViewById(R.id.tv_time);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        selectTimeLayout = (RelativeLayout) findViewById(R.id.rl_select_time);
        selectTimeText = (TextView) findViewById(R.id.tv_select_time);
        timeItemLayout = (LinearLayout) findViewById(R.id.ll_time_item);
        findViewById(R.id.ll_input).setVisibility(View.VISIBLE);
        hospitalItemLayout = (LinearLayout) findViewById(R.id.ll_hosiptal_item);
        timeItemLayout.setVisibility(View.GONE);
        hospitalItemLayout.setVisibility(View.GONE);
        hospitalNameEdit = (EditText) findViewById(R.id.et_select_hospital);
        malformationGroup = (RadioGroup) findViewById(R.id.rg_malformation);
        malformationYesButton = (RadioButton) findViewById(R.id.rb_option1);
        malformationNoButton = (RadioButton) findViewById(R.id.rb_option2);
        malformationTypeLayout = (LinearLayout) findViewById(R.id.ll_malformation_type);
        malformationTypeEdit = (EditText) findViewById(R.id.et_malformation_type);

        selectTimeLayout.setOnClickListener(this);
        hospitalEdit = (LineEditText) findViewById(R.id.et_hospital);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        // Records the delivery type code and shows or tears down the follow-up malformation
        // question; the second and third options clear the malformation text, hide both of its
        // views and drop its entries from the request.
        finishGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_options_1:
                        typeEntity.answer = "2000001001";
                        showMalformationQuestion();
                        break;
                    case R.id.rb_options_2:
                        typeEntity.answer = "2000001002";
                        malformationTypeEdit.setText("");
                        malformationGroup.setVisibility(View.GONE);
                        malformationTypeLayout.setVisibility(View.GONE);
                        // Besides removing the entries, this clears the yes/no group, so returning
                        // to the first option starts with neither answer checked.
                        resetMalformationAnswers();
                        break;
                    case R.id.rb_options_3:
                        typeEntity.answer = "2000001003";
                        malformationTypeEdit.setText("");
                        malformationGroup.setVisibility(View.GONE);
                        malformationTypeLayout.setVisibility(View.GONE);
                        resetMalformationAnswers();
                        break;
                }
            }
        });

        hospitalNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The answer is the trimmed text, so input of only spaces stays empty and fails
                // the hospital check in validateInput.
                if (s != null) {
                    String text = s.toString().trim();
                    hospitalNameEntity.answer = text;
                }
            }
        });

        // 软键盘弹出时隐藏底部按钮，收起时重新显示
        int height = getWindowManager().getDefaultDisplay().getHeight() / 3;
        // A bottom change larger than a third of the display counts as the keyboard: on a
        // 1920-pixel display the threshold is 640, so the bottom moving up by 700 hides the button
        // and moving back down by 700 shows it again; the zero checks skip layouts with no earlier
        // size.
        rootScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > height)) {
                    nextContainer.setVisibility(View.GONE);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > height)) {
                    nextContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Removing and nulling both entries switches off their checks in validateInput, so a delivery
     * type without the malformation question can be submitted.
     */
    private void resetMalformationAnswers() {
        stopFinishData.answerDtoList.remove(malformationEntity);
        stopFinishData.answerDtoList.remove(malformationTypeEntity);
        malformationEntity = null;
        malformationTypeEntity = null;
        malformationGroup.clearCheck();
    }

    /**
     * Shows the yes/no malformation question, installs its listener and adds its entry to the
     * request. The type row is shown at once only if yes is still checked. The listener keeps
     * malformationTypeEntity in the request only while yes is chosen.
     */
    private void showMalformationQuestion() {
        if (malformationEntity == null) {
            malformationEntity = new PregnancyFollowStopFinishData.QAEntity();
        }
        if (malformationYesButton.isChecked()) {
            malformationTypeLayout.setVisibility(View.VISIBLE);
        } else {
            malformationTypeLayout.setVisibility(View.GONE);
        }
        malformationEntity.questionId = "20000011";
        malformationGroup.setVisibility(View.VISIBLE);
        malformationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_option1:
                        malformationEntity.answer = "2000001101";

                        // If the type entry already exists, choosing yes again keeps the same
                        // entry and its earlier answer instead of adding a second one.
                        if (malformationTypeEntity == null) {
                            malformationTypeEntity = new PregnancyFollowStopFinishData.QAEntity();
                            stopFinishData.answerDtoList.add(malformationTypeEntity);
                        }
                        malformationTypeEntity.questionId = "200000111";
                        malformationTypeLayout.setVisibility(View.VISIBLE);
                        // Each tap on the type field builds a new picker over hospitalNames; the
                        // selected text goes to both the field and the entry.
                        malformationTypeEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PickerFactory picker = new PickerFactory();
                                picker.createItemPicker(FinishPregnancyActivity.this, hospitalNames).show();
                                picker.setListener(new PickerFactory.PickerListener() {
                                    @Override
                                    public void onItemSelected(String answer) {
                                        super.onItemSelected(answer);
                                        // Re-creates the entry and restores the yes answer if they
                                        // were cleared after the picker opened, so the chosen type
                                        // still has an entry in the request.
                                        if (malformationTypeEntity == null) {
                                            malformationTypeEntity = new PregnancyFollowStopFinishData.QAEntity();
                                            malformationTypeEntity.questionId = "200000111";
                                            stopFinishData.answerDtoList.add(malformationTypeEntity);
                                        }
                                        if (malformationEntity.answer == null) {
                                            malformationEntity.answer = "2000001101";
                                        }
                                        malformationTypeEdit.setText(answer);
                                        malformationTypeEntity.answer = answer;
                                    }
                                });
                            }
                        });

                        break;
                    // No: the type entry is removed from the request and nulled, so validateInput
                    // stops asking for a type.
                    case R.id.rb_option2:
                        malformationEntity.answer = "2000001100";
                        malformationTypeLayout.setVisibility(View.GONE);
                        malformationTypeEdit.setText("");
                        malformationTypeLayout.setVisibility(View.GONE);
                        stopFinishData.answerDtoList.remove(malformationTypeEntity);
                        malformationTypeEntity = null;
                        break;
                }
            }
        });

        // The entry is added with a null answer before yes or no is picked, so validateInput asks
        // for that choice until one is made.
        stopFinishData.answerDtoList.add(malformationEntity);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        loadHospitalNames();
        // The period defaults to 1 when the intent lacks it and is copied into the request.
        int period = getIntent().getIntExtra("period", 1);
        followDuringPregnancyId = getIntent().getStringExtra("followDuringPregnancyId");
        titleBar.setTitle("已分娩");
        nextButton.setEnabled(true);
        nextButton.setText("提交");

        timePicker = new PickerFactory();
        stopFinishData = new PregnancyFollowStopFinishData();
        stopFinishData.pregnancyPeriod = period;

        // Question ids are fixed codes; answers start null, which validateInput treats as missing.
        typeEntity = new PregnancyFollowStopFinishData.QAEntity();
        typeEntity.questionId = "2000001";
        timeEntity = new PregnancyFollowStopFinishData.QAEntity();
        timeEntity.questionId = "2000002";
        hospitalNameEntity = new PregnancyFollowStopFinishData.QAEntity();
        hospitalNameEntity.questionId = "2000003";

        stopFinishData.answerDtoList.add(typeEntity);
        stopFinishData.answerDtoList.add(timeEntity);
        stopFinishData.answerDtoList.add(hospitalNameEntity);

        // Only timeAnswer is stored and shown in the select-time text; displayTime is not used.
        timePicker.setListener(new PickerFactory.PickerListener() {
            @Override
            public void onTimeSelected(String displayTime, String timeAnswer) {
                super.onTimeSelected(displayTime, timeAnswer);
                selectTimeText.setText(timeAnswer);
                timeEntity.answer = timeAnswer;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_time:
                timePicker.getTimePicker(this).show();

                break;
            case R.id.btn_next:
                validateInput();
                break;
        }
    }

    /**
     * Checks type, malformation, malformation type, time and hospital in that order and toasts
     * only the first missing answer; the two malformation checks apply only while those entries
     * exist. When everything is answered, the first delivery type shows a confirm dialog and
     * submits from its button, while the other types submit at once.
     */
    private void validateInput() {
        String tip = null;

        if (TextUtils.isEmpty(typeEntity.answer)) {
            tip = "请选择分娩类型";
        } else if (malformationEntity != null && TextUtils.isEmpty(malformationEntity.answer)) {
            tip = "请选择有无畸形";
        } else if (malformationTypeEntity != null && TextUtils.isEmpty(malformationTypeEntity.answer)) {
            tip = "请选择畸形类型";
        } else if (TextUtils.isEmpty(timeEntity.answer)) {
            tip = "请选择分娩时间";
        } else if (TextUtils.isEmpty(hospitalNameEntity.answer)) {
            tip = "请输入分娩医院";
        } else {
            if (typeEntity.answer.equals("2000001001")) {
                ViewUtils.showConfirmDialog(this, "", "请您及时到社区卫生服务中心办理儿童免疫接种本和儿童保健记录本", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitFollowStop();
                    }
                });
            } else {
                submitFollowStop();
            }
        }
        if (tip != null) {
            ViewUtils.showToast((Context) FinishPregnancyActivity.this, tip);
            return;
        }
    }

    /**
     * Attaches the follow-up id from the intent and sends the request. Only on success does it
     * post PregnancyFollowFinishEvent, which makes PregnancyFollowListActivity reload, and close
     * the screen; failures are left to ToastCallback.
     */
    private void submitFollowStop() {
        if (stopFinishData != null) {
            stopFinishData.followDuringPregnancyId = followDuringPregnancyId;
        }
        PregnancyFollowApi api = new PregnancyFollowApi();
        api.saveDeliver(stopFinishData, new ToastCallback() {
            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                EventBus.getDefault().post(new PregnancyFollowFinishEvent());
                finish();
            }
        });
    }

    /**
     * Appends the list returned by getAbnormalList to hospitalNames as a raw List; errors are only
     * passed on to the superclass handler.
     */
    private void loadHospitalNames() {
        new PregnancyFollowApi().getAbnormalList(new ToastCallback<String>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onListSuccess(List list) {
                super.onListSuccess(list);
                hospitalNames.addAll(list);
            }
        });
    }
}
