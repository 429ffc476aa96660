/*
 * Drives the baby-selection step of a child appointment flow, in one of two modes picked by the
 * host's current step: 0 for immunization and 1 for child examination. It fetches the matching
 * baby list from PatientApi and inflates one tappable row per baby, which keeps a single
 * selection. The next button works only after the tips checkbox is ticked. A baby that is already
 * booked gets a dialog linking to its appointment detail; any other baby goes through a
 * first-reservation check, then is handed to the host with a request for step 3. A BabyChangeEvent
 * on EventBus reloads the list.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentWarmPrompt;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.CheckFirstReservation;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineBabyListResponseList;
import com.belvalin.hs.healthcloudcp.patient.entity.event.BabyChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.BabyAppointListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;
import com.belvalin.hs.healthcloudcp.patient.module.mime.FamilyRelationActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyChildCheckedAppointDetailActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.MyVaccineAppointDetailActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Clicks on the next button and the add-baby row come here; each baby row gets its own listener in
 * showBabyList.
 */
public class VaccineAppointFragment extends AppointStepFragment implements View.OnClickListener {

    /**
     * Mirrors the tips checkbox through the listener set in initData; onClick blocks submission
     * while it is false.
     */
    private boolean agreed = false;

    /**
     * The host activity, cast in onAttach; it is asked to move to step 3 once a baby is accepted.
     */
    private AppointStepListener navigator;

    /**
     * The same host under a second interface; its getCurrentStep() picks the mode (0 or 1) for
     * every request and link here, and it receives the chosen baby.
     */
    private BabyAppointListener typeSelector;

    private LinearLayout babyContainer;
    private TextView tipsView;
    private LinearLayout addBabyView;
    private Button nextButton;

    private ImageLoader imageLoader;

    /**
     * Created in initData, so it is null before then.
     */
    private PatientApi appointApi;

    // 存储所有的宝宝
    private List<BabyEntity> babies = new ArrayList<>();

    // 选中标志
    private int selectedIndex = 0;

    // 选项框
    private List<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * The tips-confirmation checkbox; its state is only read through the agreed flag.
     */
    private CheckBox agreeCheckBox;

    //存储单个宝宝信息
    private CircleImageView avatarView;
    /**
     * These view fields are reassigned for every row in showBabyList, so after the loop they point
     * at the last row's views only.
     */
    private TextView nameView;
    private TextView stateView;
    private TextView sexView;
    private TextView ageView;
    private CheckBox babyCheckBox;
    /**
     * Stays null until setAreaCode is called; it is passed unchanged to the first-reservation
     * check.
     */
    private String areaCode;


    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflates without a parent; rootView is kept so initView can look up the child views.
        rootView = inflater.inflate(R.layout.fragment_vaccine_appointment_1, null);
        return rootView;
    }

    @Override
    protected void initView() {
        // The fragment itself is the click listener for the add-baby row and the next button.
        agreeCheckBox = (CheckBox) rootView.findViewById(R.id.cb_confirm_appointment_tips_vaccine);
        babyContainer = (LinearLayout) rootView.findViewById(R.id.ll_baby_container);
        tipsView = (TextView) rootView.findViewById(R.id.tv_tips_content);
        addBabyView = (LinearLayout) rootView.findViewById(R.id.ll_add_baby);
        addBabyView.setOnClickListener(this);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity implements both listener
        // interfaces.
        navigator = (AppointStepListener) context;
        typeSelector = (BabyAppointListener) context;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
            }
        });

        // imageLoader and appointApi must exist before loadBabyList runs, because the request uses
        // appointApi and the rows it builds use imageLoader.
        imageLoader = new ImageLoader(activity);
        appointApi = new PatientApi();
        loadBabyList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistering in onDestroy(), so onEvent only fires between the
        // two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPageShown() {
        // Restores each checkbox from its baby's check flag; indexes line up because showBabyList
        // fills babies and checkBoxes in the same order.
        for (int i = 0; i < checkBoxes.size(); i++) {
            checkBoxes.get(i).setChecked(babies.get(i).check);
        }
    }

    public void setAreaCode(String areaCode) {
        // Besides storing the code, this fetches the tips text for the department string tied to
        // the current step; any step other than 0 or 1 fetches nothing.
        this.areaCode = areaCode;
        if (typeSelector.getCurrentStep() == 0) {
            requestWarmPrompt("预防保健科", areaCode);
        } else if (typeSelector.getCurrentStep() == 1) {
            requestWarmPrompt("儿童保健科", areaCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Without agreement only a toast is shown and no request is made.
                if (agreed) {
                    submitAppointment();
                } else {
                    ViewUtils.showToast(activity, "请确认已阅读温馨提示内容");
                }
                break;


            case R.id.ll_add_baby:
                startActivity(new Intent(activity, FamilyRelationActivity.class));
                break;
        }
    }

    private void requestWarmPrompt(String departCode, String areaCode) {
        // Toasts are turned off for this request, so a failure leaves the tips text unchanged
        // without telling the user.
        appointApi.getWarmPrompt(areaCode, departCode, 0,new ToastCallback<AppointmentWarmPrompt>() {

            @Override
            public boolean shouldShowToast() {
                return false;
            }

            @Override
            public void onSuccess(AppointmentWarmPrompt entity) {
                super.onSuccess(entity);
                // An empty prompt keeps whatever text the view already shows.
                if (!TextUtils.isEmpty(entity.warmPrompt)) {
                    tipsView.setText(entity.warmPrompt);
                }
            }
        });
    }

    /**
     * 首次预约判断
     */
    private void checkFirstReservation(String patientId, final String areaCode, int type, final BabyEntity baby) {
        // If result is true, the server's msg appears in a yes/no dialog: yes carries on with the
        // booking, and no opens the requirements page for the current mode without moving on. If
        // result is false, the booking carries on at once.
        appointApi.makeFirstAppointment(patientId, areaCode, type, new ToastCallback<CheckFirstReservation>() {
            @Override
            public void onSuccess(CheckFirstReservation entity) {
                super.onSuccess(entity);
                if (entity.result) {
                    ViewUtils.showConfirmDialog(activity, null, entity.msg, "是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (navigator != null) {
                                if (typeSelector != null) {
                                    // The baby is handed over before step 3 is requested, so the
                                    // next step can read it.
                                    typeSelector.onBabySubmitted(baby);
                                }
                                navigator.onStepRequested(3, null, false, false);
                            }
                        }
                    }, "否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Step 0 opens the immunization requirements URL and step 1 the
                            // child-examination one; the flow stays on this page.
                            if (typeSelector.getCurrentStep() == 0){
                                IntentUtil.openUrl(activity, AppConfigManager.getInstance().getCommon().planImmRequirementsUrl);
                            } else if (typeSelector.getCurrentStep() == 1) {
                                IntentUtil.openUrl(activity, AppConfigManager.getInstance().getCommon().childExcRequirementsUrl);
                            }
                        }
                    });
                } else {
                    if (navigator != null) {
                        if (typeSelector != null) {
                            typeSelector.onBabySubmitted(baby);
                        }
                        navigator.onStepRequested(3, null, false, false);
                    }
                }
            }
        });
    }

    private void showBabyList(final List<BabyEntity> list) {
        // A null or empty list returns early and keeps the rows already shown.
        if (list != null && list.size()!= 0) {
            babies.clear();


            checkBoxes.clear();
            babyContainer.removeAllViews();
            // The selection resets to index 0, but next stays disabled until a row is tapped, so a
            // stale index can't be submitted.
            selectedIndex = 0;
            nextButton.setEnabled(false);

            babies.addAll(list);
            // Once there are three or more babies the add-baby row is hidden.
            if (babies.size() >= 3) {
                addBabyView.setVisibility(View.GONE);
            } else {
                addBabyView.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < babies.size(); i++) {
                BabyEntity entity = babies.get(i);
                View babyView = View.inflate(activity, R.layout.item_baby, null);
                // The row's position, read back by its click listener to find the tapped baby.
                babyView.setTag(i);
                avatarView = (CircleImageView) babyView.findViewById(R.id.iv_avatar);
                nameView = (TextView) babyView.findViewById(R.id.tv_baby_name);
                stateView = (TextView) babyView.findViewById(R.id.tv_state);
                sexView = (TextView) babyView.findViewById(R.id.tv_baby_sex);
                ageView = (TextView) babyView.findViewById(R.id.tv_age);
                babyCheckBox = (CheckBox) babyView.findViewById(R.id.cb);
                checkBoxes.add(babyCheckBox);
                imageLoader.display(avatarView, entity.avartar, R.mipmap.ic_default_user);
                nameView.setText(entity.name);
                // Status 1 shows booked and disables the label, 0 shows not booked; any other
                // value keeps the layout's text.
                if (entity.status == 1) {
                    stateView.setText("已预约");
                    stateView.setEnabled(false);
                } else if (entity.status == 0){
                    stateView.setText("未预约");
                    stateView.setEnabled(true);
                }
                sexView.setText(PatientInfoFormatter.getGenderName(entity.sex));
                ageView.setText(entity.age);
                // A tap enables next, records the index and sets the check flag only on that baby,
                // clearing the others; the flags outlive this call so onPageShown can restore
                // them.
                babyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextButton.setEnabled(true);
                        int index = (int) v.getTag();
                        VaccineAppointFragment.this.selectedIndex = index;
                        for (int i = 0; i < checkBoxes.size(); i++) {
                            CheckBox box = checkBoxes.get(i);
                            if (i == index) {
                                babies.get(i).check = true;
                                box.setChecked(true);
                            } else {
                                babies.get(i).check = false;
                                box.setChecked(false);
                            }
                        }
                    }
                });
                // Each row is added at its own index with full width and a height of 80 dp.
                babyContainer.addView(babyView, i, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(80)));
            }
        }
    }

    private void loadBabyList() {
        // The endpoint depends on the mode; any other step loads nothing.
        if (typeSelector.getCurrentStep() == 0) {
            appointApi.getImmunizationChildList(new ToastCallback<VaccineBabyListResponseList>() {
                @Override
                public void onSuccess(VaccineBabyListResponseList entity) {
                    super.onSuccess(entity);
                    // A null or empty response keeps the current list on screen.
                    if (entity != null && !entity.isListEmpty()){
                        showBabyList(entity.getList());
                    }

                }
            });
        } else if (typeSelector.getCurrentStep() == 1){
            appointApi.getChildExaminationChildList(new ToastCallback<VaccineBabyListResponseList>() {
                @Override
                public void onSuccess(VaccineBabyListResponseList entity) {
                    super.onSuccess(entity);
                    if (entity != null && !entity.isListEmpty()){
                        showBabyList(entity.getList());
                    }
                }
            });
        }

    }

    private void submitAppointment() {
        // selectedIndex is valid here only because next stays disabled until a row is tapped after
        // the list loads.
        final BabyEntity baby = babies.get(selectedIndex);
        if (baby.status == 1) {
            // The message joins the booked appointment's fields, e.g. hospital, date, weekday and
            // time period, into one sentence.
            String tips = baby.name + "已成功预约了" + baby.hospital + baby.reservationDate + baby.week + baby.reservationTimePeriod + "时间段的" + baby.type;
            ViewUtils.showConfirmDialog(activity, "", tips, "查看预约单", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (typeSelector.getCurrentStep() == 0) {
                        // The detail screen gets the appointment id and the type code of the
                        // current mode.
                        startActivity(new Intent(activity, MyVaccineAppointDetailActivity.class)
                                .putExtra("id", baby.appointId)
                                .putExtra("type", MyAppointActivity.AppointType.VACCINE.getCode()));
                    } else if (typeSelector.getCurrentStep() == 1) {
                        startActivity(new Intent(activity, MyChildCheckedAppointDetailActivity.class)
                                .putExtra("id", baby.appointId)
                                .putExtra("type", MyAppointActivity.AppointType.CHILD_CHECKED.getCode()));
                    }

                }
            }, "关闭", new View.OnClickListener() {
                // The close button does nothing beyond closing the dialog.
                @Override
                public void onClick(View v) {

                }
            }, false);
        } else if (typeSelector.getCurrentStep() == 0) {
            // Step 0 sends type 1 and step 1 sends type 0; the mapping is the reverse of the step
            // number.
            checkFirstReservation(baby.childId, areaCode, 1, baby);
        } else if (typeSelector.getCurrentStep() == 1) {
            checkFirstReservation(baby.childId, areaCode, 0, baby);
        }
    }

    /**
     * greenrobot EventBus calls this by its onEvent name while the fragment is registered; it
     * reloads the list for the current mode.
     */
    public void onEvent(BabyChangeEvent event) {
        loadBabyList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
